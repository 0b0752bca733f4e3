package com.qualevel.psp.commons.framework.security.vault;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.cloud.bootstrap.config.PropertySourceLocator;
import org.springframework.core.annotation.Order;
import org.springframework.core.env.Environment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.core.env.PropertySource;

/**
 * During start-up stage of Spring Boot application provided by user {@link VaultOperationsHandler} is invoked and
 * returned secrets are injected into default Spring's {@link Environment}. From that point on, all secrets can be
 * injected into Spring managed artifacts using <b>@Value</b> annotation.
 */
@Order
class VaultPropertySourceLocator implements PropertySourceLocator {

    private static final Logger LOGGER = LoggerFactory.getLogger(VaultPropertySourceLocator.class);
    private static final String DEFAULT_RELATIVE_PATH = "";

    private final VaultOperationsHandler vaultOperationsHandler;

    /**
     * Comma-separated relative paths read after the root, e.g. "db,mq/rabbit". Entries are not
     * trimmed, so spaces stay part of the path.
     */
    @Value("${vault.additional.paths:#{null}}")
    private String additionalPaths;

    /**
     * Constructor used when object is created by Spring after all of its dependencies are resolved.
     *
     * @param vaultOperationsHandler VaultOperationsHandler created (if not provided by the user)
     *                               based on configuration settings.
     */
    VaultPropertySourceLocator(VaultOperationsHandler vaultOperationsHandler) {
        this.vaultOperationsHandler = vaultOperationsHandler;
    }

    /**
     * Creates a PropertySource to be used by Spring. What this means is when spring containers creates environmnet
     * this PropertySource will be added into it and properties inside of it will be visible in an injectable in normal
     * manner (e.g. using @Value annotation)
     *
     * @param environment the environment being prepared
     * @return a PropertySource object (if one can be created)
     */
    @Override
    public PropertySource<?> locate(Environment environment) {
        // Paths are processed in order; a later path overwrites an earlier identical key.
        Map<String, String> vaultSecrets = new HashMap<>();
        List<String> vaultRelativePaths = getVaultRelativePaths();

        vaultRelativePaths.forEach((path) -> {
            Map<String, String> secrets = vaultOperationsHandler.readSecrets(path);

            if (secrets != null) {
                String secretsBasePath = getSecretsBasePath(path);
                // Secret "user" under path "mq/rabbit" becomes "mq.rabbit.user"; root-path secrets
                // keep their bare names.
                secrets.forEach((secretName, secretValue) -> vaultSecrets.put(secretsBasePath + secretName, secretValue));

            } else {
                LOGGER.info("No Vault properties were fetched for path: {}", path);
            }
        });

        if (vaultSecrets.isEmpty()) {
            LOGGER.info("No Vault properties were fetched.");
            // Returning null adds no property source to the environment.
            return null;
        } else {
            LOGGER.info("Vault properties fetched and injected into Spring's Environment. " + "Use with @Value(\"your.vault.secret.key\").");

            // Copied into a Map<String, Object> because MapPropertySource takes that type; "vault"
            // names the source in the environment.
            return new MapPropertySource("vault", new HashMap<>(vaultSecrets));
        }
    }

    private String getSecretsBasePath(String path) {
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(path.replace('/', '.'));

        if (!stringBuilder.toString().equals(DEFAULT_RELATIVE_PATH)) {
            stringBuilder.append('.');
        }
        return stringBuilder.toString();
    }

    private List<String> getVaultRelativePaths() {
        List<String> paths = new ArrayList<>();
        // The root path is always read first.
        paths.add(DEFAULT_RELATIVE_PATH);

        if (additionalPaths != null) {
            paths.addAll(Arrays.asList(additionalPaths.split(",")));
        }

        return paths;
    }
}
