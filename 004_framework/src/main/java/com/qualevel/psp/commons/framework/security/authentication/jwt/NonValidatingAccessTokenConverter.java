package com.qualevel.psp.commons.framework.security.authentication.jwt;

import java.util.Map;

import org.springframework.security.jwt.JwtHelper;
import org.springframework.security.oauth2.common.exceptions.InvalidTokenException;
import org.springframework.security.oauth2.common.util.JsonParser;
import org.springframework.security.oauth2.common.util.JsonParserFactory;
import org.springframework.security.oauth2.provider.token.store.JwtAccessTokenConverter;

/**
 * Reads a token's claims without verifying its signature. The token services still refuse an
 * expired token.
 */
public class NonValidatingAccessTokenConverter extends JwtAccessTokenConverter {

  private final JsonParser jsonParser = JsonParserFactory.create();

  @Override
  protected Map<String, Object> decode(final String token) {
    try {
      final Map<String, Object> claims = jsonParser.parseMap(JwtHelper.decode(token).getClaims());
      // The access token converter reads the expiry as a Long.
      if (claims.get(EXP) instanceof Integer) {
        claims.put(EXP, ((Integer) claims.get(EXP)).longValue());
      }
      getJwtClaimsSetVerifier().verify(claims);
      return claims;
    } catch (final Exception e) {
      throw new InvalidTokenException("Cannot convert access token to JSON", e);
    }
  }
}
