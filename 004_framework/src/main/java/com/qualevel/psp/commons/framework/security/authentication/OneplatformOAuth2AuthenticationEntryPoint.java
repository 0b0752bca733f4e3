package com.qualevel.psp.commons.framework.security.authentication;

import org.springframework.security.oauth2.provider.error.OAuth2AuthenticationEntryPoint;
import org.springframework.security.oauth2.provider.error.OAuth2ExceptionRenderer;

public class OneplatformOAuth2AuthenticationEntryPoint extends OAuth2AuthenticationEntryPoint {

  public OneplatformOAuth2AuthenticationEntryPoint() {
    final OAuth2ExceptionRenderer oneplatformOAuth2ExceptionRenderer =
        new OneplatformOAuth2ExceptionRenderer();
    setExceptionRenderer(oneplatformOAuth2ExceptionRenderer);
  }
}
