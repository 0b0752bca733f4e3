package com.qualevel.psp.commons.framework.security.vault;

import java.util.Map;

/**
 * An interface encapsulating access behavior to Vault values.
 */
public interface VaultOperationsHandler {
    /**
     * Reads secrets for application.
     *
     * @param relativePath Path relative to application main path.
     * @return Map with all name and values of secrets in Vault in application path or NULL if non exist.
     */
    Map<String, String> readSecrets(String relativePath);

    /**
     * @return Map with all name and values of secrets in Vault in application path or NULL if non exist.
     */
    default Map<String, String> readApplicationSecrets() {
        // An empty relative path reads the application's own root path, e.g.
        // secret/application/jack for the remote handler.
        return readSecrets("");
    }
}
