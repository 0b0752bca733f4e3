/*
 * Configures the OAuth2 resource server. A fixed set of admin and Swagger paths, plus any paths
 * listed in oneplatform.permitAll.antPatterns, are open; every other path needs an authenticated
 * token. Tokens are read as JWTs by a JwtTokenStore whose converter checks the signature and turns
 * the claims into an authentication through the injected OneplatformUserAuthenticationConverter.
 * Authentication failures go to OneplatformOAuth2AuthenticationEntryPoint. The class must be
 * created as a Spring bean, as JwtSecurityConfig does, so its autowired fields are filled before
 * either configure method runs.
 */
package com.qualevel.psp.commons.framework.security.authentication.jwt;

import com.qualevel.psp.commons.framework.security.authentication.OneplatformOAuth2AuthenticationEntryPoint;

import java.util.List;
import java.util.stream.Stream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.security.oauth2.resource.ResourceServerProperties;
import org.springframework.security.config.annotation.web.builders.HttpSecurity;
import org.springframework.security.jwt.crypto.sign.MacSigner;
import org.springframework.security.jwt.crypto.sign.RsaVerifier;
import org.springframework.security.oauth2.config.annotation.web.configuration.ResourceServerConfigurerAdapter;
import org.springframework.security.oauth2.config.annotation.web.configurers.ResourceServerSecurityConfigurer;
import org.springframework.security.oauth2.provider.token.DefaultAccessTokenConverter;
import org.springframework.security.oauth2.provider.token.DefaultTokenServices;
import org.springframework.security.oauth2.provider.token.TokenStore;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;
import org.springframework.security.oauth2.provider.token.store.JwtTokenStore;

public class DefaultSecurityConfig extends ResourceServerConfigurerAdapter {

  private static final Logger logger = LoggerFactory.getLogger(DefaultSecurityConfig.class);

  /**
   * SpEL splits the value on commas, and userDefinedAntMatchers trims each entry and drops the
   * blank ones, so " /health , /info" gives "/health" and "/info".
   */
  @Value("#{'${oneplatform.permitAll.antPatterns:}'?.split(',')}")
  private List<String> permitAllAntPatterns;

  @Autowired private ResourceServerProperties resource;

  @Autowired
  private OneplatformUserAuthenticationConverter oneplatformUserAuthenticationConverter;

  public DefaultSecurityConfig() {
    logger.info(">>> creating jwt auth ResourceServerConfigurerAdapter with auth <<<");
  }

  @Override
  public void configure(final HttpSecurity http) throws Exception {
    http.authorizeRequests().antMatchers(permittedAntMatchers()).permitAll();
    http.authorizeRequests().antMatchers("/**").authenticated();

    http.exceptionHandling().authenticationEntryPoint(new OneplatformOAuth2AuthenticationEntryPoint());
  }

  @Override
  public void configure(final ResourceServerSecurityConfigurer resources) {
    // Tokens are decoded and verified from the JWT itself through the store's converter rather
    // than looked up in a shared store.
    resources.tokenServices(tokenServices());
    resources.resourceId(resource.getResourceId());
  }

  private TokenStore tokenStore() {
    return new JwtTokenStore(accessTokenConverter());
  }

  private JwtAccessTokenConverter accessTokenConverter() {
    JwtAccessTokenConverter converter = new JwtAccessTokenConverter();
    // Signatures are checked with security.oauth2.resource.jwt.key-value, a PEM public key (RSA)
    // or a shared secret (HMAC). Without it there is no verifier, and every token is refused.
    String verifierKey = resource.getJwt().getKeyValue();
    if (verifierKey != null) {
      converter.setVerifier(verifierKey.startsWith("-----BEGIN") ? new RsaVerifier(verifierKey) : new MacSigner(verifierKey));
    }
    converter.setAccessTokenConverter(defaultAccessTokenConverter());
    return converter;
  }

  /**
   * Each call builds a new store and converter; configure(resources) calls it once.
   */
  private DefaultTokenServices tokenServices() {
    DefaultTokenServices defaultTokenServices = new DefaultTokenServices();
    defaultTokenServices.setTokenStore(tokenStore());
    return defaultTokenServices;
  }

  private DefaultAccessTokenConverter defaultAccessTokenConverter() {
    DefaultAccessTokenConverter accessTokenConverter = new DefaultAccessTokenConverter();
    // Claim-to-user mapping goes to the injected converter, so a replacement converter bean
    // changes the principal that every request receives.
    accessTokenConverter.setUserTokenConverter(oneplatformUserAuthenticationConverter);
    return accessTokenConverter;
  }

  private String[] permittedAntMatchers() {
    // The common paths come first, followed by the configured ones; duplicates are kept as given.
    return Stream.concat(commonPermitAntMatchers(), userDefinedAntMatchers()).toArray(String[]::new);
  }

  private Stream<String> userDefinedAntMatchers() {
    return permitAllAntPatterns.stream().map(String::trim).filter(x -> !x.isEmpty());
  }

  private Stream<String> commonPermitAntMatchers() {
    return Stream.concat(adminPrefixedAntMatchers(), swaggerAntMatchers());
  }

  private Stream<String> adminPrefixedAntMatchers() {
    // Admin endpoints are open at the root and at any depth, with or without a leading slash.
    return Stream.of("/admin/**", "**/admin/**", "**/admin", "/**/admin/**", "/**/admin");
  }

  private Stream<String> swaggerAntMatchers() {
    return Stream.of(
        "/v2/api-docs/**",
        "/configuration/ui/**",
        "/configuration/security/**",
        "/swagger*/**",
        "/webjars/**");
  }
}
