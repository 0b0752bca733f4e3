/*
 * Picks which VaultOperationsHandler bean backs Vault secret loading, then feeds that handler into
 * the VaultPropertySourceLocator bean. The remote configuration needs both vault.host and
 * vault.token.runtime to be set. The local configuration activates when either of them is absent
 * or equals 'false'. Both nested configurations register a bean of the same type, and the locator
 * bean takes a single VaultOperationsHandler.
 */
package com.qualevel.psp.commons.framework.security.vault;

import java.nio.file.Path;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.condition.ConditionalOnExpression;
import org.springframework.boot.autoconfigure.condition.ConditionalOnProperty;
import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;
import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.vault.authentication.ClientAuthentication;
import org.springframework.vault.authentication.SessionManager;
import org.springframework.vault.authentication.SimpleSessionManager;
import org.springframework.vault.authentication.TokenAuthentication;
import org.springframework.vault.client.VaultEndpoint;
import org.springframework.vault.core.VaultTemplate;

/**
 * This short spring boot enabler adds auto configurations when Vault is either:
 * <ul>
 * <li>Local - aka {@link LocalVaultAutoConfiguration}</li>
 * <li>Remote - aka {@link RemoteVaultAutoConfiguration}</li>
 * </ul>
 *
 * This distinction is made on the base if both vault.host and vault.token.runtime already exist in an environment aware way
 */
@Configuration
public class VaultAutoConfiguration {

    /**
     * ConditionalOnProperty with no expected value matches only when each listed property is
     * present and its value is not "false".
     */
    @Configuration
    @ConditionalOnProperty(name = { "vault.host", "vault.token.runtime" })
    @EnableConfigurationProperties({ RemoteVaultServerAutoConfigurationProperties.class, RemoteVaultHttpClientAutoConfigurationProperties.class })
    protected static class RemoteVaultAutoConfiguration {
        private static final Logger LOGGER = LoggerFactory.getLogger(RemoteVaultAutoConfiguration.class);

        private final RemoteVaultServerAutoConfigurationProperties serverProperties;
        private final RemoteVaultHttpClientAutoConfigurationProperties httpClientProperties;

        // Both properties objects are bound and registered by the EnableConfigurationProperties
        // annotation above.
        public RemoteVaultAutoConfiguration(RemoteVaultServerAutoConfigurationProperties serverProperties, RemoteVaultHttpClientAutoConfigurationProperties httpClientProperties) {
            this.serverProperties = serverProperties;
            this.httpClientProperties = httpClientProperties;
        }

        @Bean
        VaultOperationsHandler remoteVaultOperationsHandler(@Value("#{'${spring.application.vaultpath:${spring.application.name}}'}") String vaultApplicationPath) {
            VaultTemplate vaultTemplate = createVaultTemplate();
            RemoteVaultOperationsHandler handler = new RemoteVaultOperationsHandler(vaultApplicationPath, vaultTemplate);
            LOGGER.info("{} will handle all Vault requests. [Reference: {}]", RemoteVaultOperationsHandler.class.getCanonicalName(), serverProperties.getUri());
            return handler;
        }

        private VaultTemplate createVaultTemplate() {
            VaultEndpoint vaultEndpoint = VaultEndpoint.from(serverProperties.getUri());
            // Authentication uses the static runtime token from the server properties.
            // SimpleSessionManager hands that same token to every request.
            ClientAuthentication clientAuth = new TokenAuthentication(serverProperties.getToken().getRuntime());
            SessionManager sessionManager = new SimpleSessionManager(clientAuth);

            // The HTTP request factory comes from the http client properties, so timeouts and
            // similar settings live there, not here.
            ClientHttpRequestFactory requestFactory = httpClientProperties.createHttpComponentsClientHttpRequestFactory();
            return new VaultTemplate(vaultEndpoint, requestFactory, sessionManager);
        }
    }

    @Configuration
    @ConditionalOnExpression("#{'${vault.host:false}' == 'false' || '${vault.token.runtime:false}' == 'false'}")
    @EnableConfigurationProperties({ LocalVaultAutoConfigurationProperties.class })
    protected static class LocalVaultAutoConfiguration {
        private static final Logger LOGGER = LoggerFactory.getLogger(LocalVaultAutoConfigurationProperties.class);

        private final LocalVaultAutoConfigurationProperties properties;

        public LocalVaultAutoConfiguration(LocalVaultAutoConfigurationProperties properties) {
            this.properties = properties;
        }

        @Bean
        VaultOperationsHandler localVaultOperationsHandler(@Value("#{'${spring.application.vaultpath:${spring.application.name}}'}") String vaultApplicationPath) {
            // getPath returns null for a blank setting and throws IllegalArgumentException for a
            // missing file, which aborts bean creation at startup.
            Path pathToVaultYml = properties.getPath();
            VaultOperationsHandler handler;
            if (pathToVaultYml == null) {
                // With no file configured, the lambda returns an empty map for every path. The
                // locator then finds no secrets and returns no property source.
                handler = relativePath -> new HashMap<>();
            } else {
                // The file handler looks up secrets under vaultApplicationPath/relativePath inside
                // the YAML file.
                handler = new LocalVaultOperationsHandler(vaultApplicationPath, pathToVaultYml);
            }
            LOGGER.info("{} will handle all Vault requests. [Reference: {}]", handler.getClass().getCanonicalName(), pathToVaultYml);
            return handler;
        }
    }

    /**
     * This bean is declared outside both conditional classes, so it exists in either mode and
     * receives whichever handler was registered.
     */
    @Bean
    public VaultPropertySourceLocator vaultPropertySourceLocator(VaultOperationsHandler vaultOperationsHandler) {
        return new VaultPropertySourceLocator(vaultOperationsHandler);
    }
}
