package com.qualevel.psp.commons.framework.security.vault;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.springframework.util.Assert;
import org.springframework.util.StringUtils;
import org.yaml.snakeyaml.Yaml;

/**
 * Very simple {@link VaultOperationsHandler} implementation which fetches secrets from local yml file only. Primary use
 * case for this implementation is to allow testing without a running remote Vault server and having to provide
 * VAULT_TOKEN_RUNTIME and VAULT_HOST environment variables.
 *
 * Lookup of secrets is based on passing application name as prefix to relative path requested from within a service.
 * For example: the service called "jack" requests its "db" secrets. This class will look for them under "jack/db".
 */
class LocalVaultOperationsHandler implements VaultOperationsHandler {
    /**
     * "/" has zero name elements, so passing it to findLeafMap ends the descent at the current
     * map.
     */
    private static final Path EMPTY_PATH = Paths.get("/");

    private final Path vaultPropertiesPath;
    private final String applicationName;

    /**
     * Constructor used to configure LocalVaultOperationsHandler.
     *
     * @param applicationName name of the service - used for naming context inside Vault
     * @param vaultPropertiesPath path to properties file holding Vault secrets
     */
    LocalVaultOperationsHandler(String applicationName, Path vaultPropertiesPath) {
        // A missing file is created, with its parent directories, so later reads find an empty
        // file and return no secrets.
        init(vaultPropertiesPath, applicationName);
        this.vaultPropertiesPath = vaultPropertiesPath;
        this.applicationName = applicationName;
    }

    private void init(Path vaultPropertiesPath, String applicationName) {
        Objects.requireNonNull(vaultPropertiesPath, "vaultPropertiesPath may not be null");
        Objects.requireNonNull(applicationName, "applicationName may not be NULL");

        // A directory at this path also enters this branch; creating the file then fails and
        // surfaces as a RuntimeException.
        if (!Files.exists(vaultPropertiesPath) || !Files.isRegularFile(vaultPropertiesPath)) {
            try {
                Files.createDirectories(vaultPropertiesPath.getParent());
                Files.createFile(vaultPropertiesPath);
            } catch (IOException e) {
                throw new RuntimeException(
                        String.format(
                                "Vault properties file denoted by path '%s' doesn't exist (or not a file) and could not be created", vaultPropertiesPath),
                        e);
            }
        }
    }

    /**
     * {@inheritDoc}
     *
     * @throws RuntimeException on internal error
     */
    @Override
    public Map<String, String> readSecrets(String relativePath) {
        Assert.notNull(relativePath, "relativePath may not be NULL");
        Assert.isTrue(!relativePath.startsWith("/"), "relativePath may not start with slash(/)");

        try {
            // The file is reread on every call, so edits show up on the next read.
            Map<String, Object> vaultSecretData = getVaultSecretData();
            return findLeafMap(vaultSecretData, getApplicationAugmentedPath(relativePath));
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private Path getApplicationAugmentedPath(String relativePath) {
        // Application "jack" and relative path "db" give jack/db; an empty relative path yields a
        // path holding only the application name.
        return Paths.get(String.format("%s/%s", applicationName, relativePath));
    }

    private Map<String, Object> getVaultSecretData() throws IOException {
        Map<String, Object> vaultPropertiesMap;
        try (InputStream vaultPropertiesStream = Files.newInputStream(vaultPropertiesPath)) {
            vaultPropertiesMap = new Yaml().loadAs(vaultPropertiesStream, Map.class);
            // An empty YAML file loads as null; treat it as no secrets.
            if (vaultPropertiesMap == null) {
                vaultPropertiesMap = new HashMap<>();
            }
        }
        return vaultPropertiesMap;
    }

    /**
     * Consumes one path segment per call. Null is returned when a segment is absent or its map is
     * empty.
     */
    private Map<String, String> findLeafMap(Map<String, Object> secretData, Path secretPath) {
        if (secretData == null || secretData.isEmpty()) {
            return null;
        }

        if (secretPath.getNameCount() == 0) {
            return toPropertiesMap(secretData, "");
        }

        return findLeafMap((Map<String, Object>) secretData.get(getPathHead(secretPath)), getPathTail(secretPath));
    }

    /**
     * Flattens nested maps into dotted keys: {db: {user: a, ports: [1, 2]}} becomes db.user=a and
     * db.ports=1,2. Null values stay null.
     */
    private Map<String, String> toPropertiesMap(Map<?, ?> inputMap, String outerKey) {
        Map<String, String> propertiesMap = new HashMap<>();
        for (Map.Entry<?, ?> entry : inputMap.entrySet()) {
            String innerKey = entry.getKey().toString();
            String propertyKey = StringUtils.isEmpty(outerKey) ? innerKey : String.join(".", outerKey, innerKey);

            Object value = entry.getValue();
            if (value == null) {
                propertiesMap.put(propertyKey, null);
            } else if (value instanceof Map) {
                propertiesMap.putAll(toPropertiesMap((Map<?, ?>) value, propertyKey));
            } else if (value instanceof Collection) {
                String valueAsString = StringUtils.collectionToCommaDelimitedString((Collection<?>) value);
                propertiesMap.put(propertyKey, valueAsString);
            } else {
                propertiesMap.put(propertyKey, value.toString());
            }
        }
        return propertiesMap;
    }

    private String getPathHead(Path secretPath) {
        return secretPath.getName(0).toString();
    }

    private Path getPathTail(Path secretPath) {
        return secretPath.getNameCount() == 1 ? EMPTY_PATH : secretPath.subpath(1, secretPath.getNameCount());
    }
}
