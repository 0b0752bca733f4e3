/*
 * Registers the resource-server adapter and a default user converter. The converter bean is
 * created only when the context holds none, so an application's own
 * OneplatformUserAuthenticationConverter bean is the one that DefaultSecurityConfig autowires.
 */
package com.qualevel.psp.commons.framework.security.authentication.jwt;

import org.springframework.boot.autoconfigure.condition.ConditionalOnMissingBean;
import org.springframework.context.annotation.Bean;

public class JwtSecurityConfig {

    @Bean
    public DefaultSecurityConfig securityConfig() {
        return new DefaultSecurityConfig();
    }

    @ConditionalOnMissingBean(OneplatformUserAuthenticationConverter.class)
    @Bean
    public OneplatformUserAuthenticationConverter
    oneplatformUserAuthenticationConverter() {
        return new OneplatformUserAuthenticationConverter();
    }
}
