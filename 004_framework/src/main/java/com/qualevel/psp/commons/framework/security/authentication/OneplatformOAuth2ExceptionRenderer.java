package com.qualevel.psp.commons.framework.security.authentication;

import java.util.Collections;

import org.springframework.security.oauth2.provider.error.DefaultOAuth2ExceptionRenderer;

/**
 * Writes OAuth2 errors through OneplatformMappingJackson2HttpMessageConverter, which turns them
 * into an UnauthorizedAccessException for the error handling to answer.
 */
public class OneplatformOAuth2ExceptionRenderer extends DefaultOAuth2ExceptionRenderer {

  public OneplatformOAuth2ExceptionRenderer() {
    setMessageConverters(
        Collections.singletonList(new OneplatformMappingJackson2HttpMessageConverter()));
  }
}
