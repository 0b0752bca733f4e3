package com.qualevel.psp.commons.framework.security.vault;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.util.Assert;
import org.springframework.vault.core.VaultOperations;
import org.springframework.vault.support.VaultResponse;

/**
 * The class reads the secrets from the secret/application/service-name/ package and children paths to it.
 */
class RemoteVaultOperationsHandler implements VaultOperationsHandler {

    /**
     * appName "jack" with relative path "db" gives secret/application/jack/db; an empty relative
     * path gives secret/application/jack.
     */
    private static final String TEMPLATE_SECRET_PATH = "secret/application/%s%s";
    private static final String SLASH = "/";
    private static final String DOT = ".";

    private final String appName;
    private final VaultOperations vaultTemplate;

    /**
     * The constructor for RemoteVaultOperationsHandler.
     *
     * @param appName       The name of service.
     * @param vaultTemplate The attribute holds instance of VaultOperations object.
     */
    RemoteVaultOperationsHandler(String appName, VaultOperations vaultTemplate) {
        this.appName = appName;
        this.vaultTemplate = vaultTemplate;
    }

    /**
     * Reads secrets for application from 'secret/application/service-name/relative-path' and from every path listed
     * directly beneath it. Secrets read from a child path are keyed as 'child-path.secret-name'.
     *
     * @param relativePath Path relative to application main path.
     * @return Map with all name and values of secrets in Vault in application path or NULL if non exist.
     */
    @Override
    public Map<String, String> readSecrets(String relativePath) {
        Assert.notNull(relativePath, "relativePath may not be NULL");
        Assert.isTrue(!relativePath.startsWith(SLASH), "relativePath may not start with slash(/)");

        // Child secrets are added after root secrets, so a root key such as "db.user" is
        // overwritten by secret "user" under child "db".
        Map<String, String> map = new HashMap<>();
        Map<String, String> rootSecret = readRootSecret(relativePath);
        Map<String, String> childSecret = readChildSecret(relativePath);
        map.putAll(rootSecret);
        map.putAll(childSecret);

        // An empty result becomes null, as the interface contract requires when nothing exists.
        return map.isEmpty() ? null : map;

    }

    Map<String, String> readRootSecret(String relativePath) {
        VaultResponse vaultResponse = vaultTemplate.read(getFullPath(relativePath));
        Map<String, String> map = new HashMap<>();

        if (vaultResponse != null && vaultResponse.getData() != null) {
            Map<String, Object> vaultData = vaultResponse.getData();
            vaultData.keySet().stream().forEach(key -> {
                map.put(key, (vaultData.get(key) == null) ? null : vaultData.get(key).toString());
            });
        }
        return map;
    }

    Map<String, String> readChildSecret(String relativePath) {

        // Only entries directly under the path are read, one extra read per entry.
        List<String> paths = vaultTemplate.list(getFullPath(relativePath));
        Map<String, String> map = new HashMap<>();

        if (paths != null) {
            paths.stream().forEach(path -> {
                VaultResponse vaultPathResponse = vaultTemplate.read(getFullPath(relativePath) + SLASH + path);

                if (vaultPathResponse != null && vaultPathResponse.getData() != null) {
                    Map<String, Object> vaultPathData = vaultPathResponse.getData();
                    vaultPathData.keySet().stream().forEach(key -> {
                        // Key is child name, dot, secret name, e.g. "db.password" for child "db".
                        map.put(path + DOT + key, (vaultPathData.get(key) == null) ? null : vaultPathData.get(key).toString());
                    });
                }
            });
        }
        return map;
    }

    String getFullPath(String relativePath) {
        String relPath = relativePath.isEmpty() ? relativePath : SLASH + relativePath;
        return String.format(TEMPLATE_SECRET_PATH, appName, relPath);
    }
}
