/*
 * OAuth2 entry point whose errors are rendered by OneplatformOAuth2ExceptionRenderer, which the
 * constructor sets in place of the default renderer.
 */
package com.qualevel.psp.commons.framework.security.authentication;

import org.springframework.security.oauth2.provider.error.OAuth2AuthenticationEntryPoint;

public class OneplatformOAuth2AuthenticationEntryPoint extends OAuth2AuthenticationEntryPoint {

  public OneplatformOAuth2AuthenticationEntryPoint() {
    setExceptionRenderer(new OneplatformOAuth2ExceptionRenderer());
  }
}
