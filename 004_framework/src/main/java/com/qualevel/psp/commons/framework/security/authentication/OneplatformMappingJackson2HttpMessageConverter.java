/*
 * Jackson message converter that checks each object before writing it. An OAuth2Exception is not
 * serialized; UnauthorizedAccessException is thrown in its place, and every other object is
 * written unchanged.
 */
package com.qualevel.psp.commons.framework.security.authentication;

import com.qualevel.psp.commons.errorhandling.exceptions.UnauthorizedAccessException;

import java.io.IOException;

import org.springframework.http.HttpOutputMessage;
import org.springframework.http.converter.HttpMessageNotWritableException;
import org.springframework.http.converter.json.MappingJackson2HttpMessageConverter;
import org.springframework.security.oauth2.common.exceptions.OAuth2Exception;

public class OneplatformMappingJackson2HttpMessageConverter
    extends MappingJackson2HttpMessageConverter {

  @Override
  protected void writeInternal(final Object object, final HttpOutputMessage outputMessage)
      throws IOException, HttpMessageNotWritableException {
    super.writeInternal(transformObject(object), outputMessage);
  }

  /**
   * Protected hook called on every write; an override can map further types but must return the
   * object to be serialized.
   */
  protected Object transformObject(Object object) {
    if (object instanceof OAuth2Exception) {
      throw new UnauthorizedAccessException();
    }
    return object;
  }
}
