/*
 * Binds the vault.host and vault.token.runtime properties. getUri turns the host into a URI for
 * reaching the remote server.
 */
package com.qualevel.psp.commons.framework.security.vault;

import java.net.URI;

import org.springframework.boot.context.properties.ConfigurationProperties;

/**
 * The remote Vault server: its address from vault.host and its token from vault.token.runtime.
 */
@ConfigurationProperties(prefix = "vault")
class RemoteVaultServerAutoConfigurationProperties {
    private String host;
    /**
     * Starts as an empty Token, so the nested vault.token.runtime property can be bound without
     * the holder ever being null.
     */
    private Token token = new Token();

    public String getHost() {
        return host;
    }

    public void setHost(String host) {
        this.host = host;
    }

    public Token getToken() {
        return token;
    }

    public void setToken(Token token) {
        this.token = token;
    }

    /**
     * URI.create throws IllegalArgumentException for a malformed host, and NullPointerException
     * when vault.host was never set.
     */
    URI getUri() {
        return URI.create(host);
    }

    static class Token {
        private String runtime;

        public String getRuntime() {
            return runtime;
        }

        public void setRuntime(String runtime) {
            this.runtime = runtime;
        }
    }
}
