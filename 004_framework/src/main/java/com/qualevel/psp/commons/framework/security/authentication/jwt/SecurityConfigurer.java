package com.qualevel.psp.commons.framework.security.authentication.jwt;

import org.springframework.context.annotation.Configuration;

/** @apiNote This class enables the jwt security for whatever service includes this module */
@EnableDefaultSecurity
@Configuration
public class SecurityConfigurer {

}
