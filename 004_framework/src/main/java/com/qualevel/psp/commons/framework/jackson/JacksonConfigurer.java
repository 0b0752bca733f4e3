/*
 * Makes Jackson skip JSON properties the target class does not declare, unless that class asks for
 * strict handling. The module bean registers a deserialization problem handler with any mapper
 * that installs it, and Jackson consults the handler each time it meets an unknown property. The
 * handler skips the property unless the target's runtime class carries @JsonIgnoreProperties with
 * ignoreUnknown false; in that case it throws UnrecognizedPropertyException.
 */
package com.qualevel.psp.commons.framework.jackson;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.core.JsonParser;
import com.fasterxml.jackson.databind.DeserializationContext;
import com.fasterxml.jackson.databind.JsonDeserializer;
import com.fasterxml.jackson.databind.Module;
import com.fasterxml.jackson.databind.deser.DeserializationProblemHandler;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;
import com.fasterxml.jackson.databind.module.SimpleModule;

import java.io.IOException;
import java.util.Collection;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
public class JacksonConfigurer {

  /** A Module bean, so Spring Boot installs it beside the application's other Module beans. */
  @Bean
  public Module unknownPropertyModule() {
    return new SimpleModule() {
      @Override
      public void setupModule(final SetupContext context) {
        // The base setup runs first so the module's own registrations still apply; the handler is
        // then added to the mapper that is installing this module.
        super.setupModule(context);
        context.addDeserializationProblemHandler(
            new UnknownPropertyDeserializationProblemHandler());
      }
    };
  }

  private static class UnknownPropertyDeserializationProblemHandler
      extends DeserializationProblemHandler {

    @Override
    public boolean handleUnknownProperty(
        final DeserializationContext ctxt,
        final JsonParser parser,
        final JsonDeserializer<?> deserializer,
        final Object beanOrClass,
        final String propertyName)
        throws IOException {

      // The annotation is read from the runtime class of beanOrClass, so only an annotation
      // visible on that class counts.
      final JsonIgnoreProperties jsonIgnoreProperties =
          beanOrClass.getClass().getAnnotation(JsonIgnoreProperties.class);

      // Returning true tells Jackson the problem is handled and the value is skipped, so
      // {"extra":1} read into a class without the annotation gives no error.
      if (jsonIgnoreProperties == null) {
        return true;
      } else if (jsonIgnoreProperties.ignoreUnknown()) {
        return true;
      } else {
        // Known property names come from the deserializer when there is one and are listed in the
        // exception; without a deserializer null is passed.
        final Collection<Object> propIds =
            deserializer == null ? null : deserializer.getKnownPropertyNames();
        throw UnrecognizedPropertyException.from(parser, beanOrClass, propertyName, propIds);
      }
    }
  }
}
