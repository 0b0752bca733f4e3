package com.qualevel.psp.commons.framework.security.vault;

import org.springframework.boot.context.properties.ConfigurationProperties;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;

/**
 * The HTTP client that talks to the remote Vault server.
 */
@ConfigurationProperties(prefix = "vault")
class RemoteVaultHttpClientAutoConfigurationProperties {

    HttpComponentsClientHttpRequestFactory createHttpComponentsClientHttpRequestFactory() {
        return new HttpComponentsClientHttpRequestFactory();
    }
}
