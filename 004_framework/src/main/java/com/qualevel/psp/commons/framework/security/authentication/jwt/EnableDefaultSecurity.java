package com.qualevel.psp.commons.framework.security.authentication.jwt;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;
import org.springframework.security.config.annotation.method.configuration.EnableGlobalMethodSecurity;
import org.springframework.security.oauth2.config.annotation.web.configuration.EnableResourceServer;

/** Enables the jwt resource server security and method security. */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({JwtSecurityConfig.class})
@EnableResourceServer
@EnableGlobalMethodSecurity(prePostEnabled = true)
@interface EnableDefaultSecurity {}
