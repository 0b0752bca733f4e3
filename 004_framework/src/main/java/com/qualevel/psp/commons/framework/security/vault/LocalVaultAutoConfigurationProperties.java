/*
 * Binds the vault.local.config setting and turns it into a file path. A blank setting yields null;
 * any other value must name a file that already exists.
 */
package com.qualevel.psp.commons.framework.security.vault;

import java.nio.file.Path;
import java.nio.file.Paths;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.lang.Nullable;
import org.springframework.util.StringUtils;

/**
 * Encapsulations all information need for LocalVaultOperationsHandler configuration.
 */
@ConfigurationProperties(prefix = "vault.local")
class LocalVaultAutoConfigurationProperties {
    private String config;

    public String getConfig() {
        return config;
    }

    public void setConfig(String config) {
        this.config = config;
    }

    @Nullable
    Path getPath() {
        if (!StringUtils.hasText(config)) {
            return null;
        }
        return ensureProvidedFileExist();
    }

    private Path ensureProvidedFileExist() {
        // Resolving against "." keeps a relative value relative to the working directory, while an
        // absolute value replaces the base entirely.
        Path path = Paths.get(".").resolve(config);
        if (!path.toFile().exists()) {
            throw new IllegalArgumentException("File " + path + " was not found");
        }
        return path;
    }
}
