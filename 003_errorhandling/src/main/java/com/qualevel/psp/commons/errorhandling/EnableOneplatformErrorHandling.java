/*
 * Marker annotation for a Spring configuration class that imports ExceptionHandlersConfiguration
 * into the application context; it is retained at runtime because Spring reads @Import
 * reflectively.
 */
package com.qualevel.psp.commons.errorhandling;

import com.qualevel.psp.commons.errorhandling.web.handlers.ExceptionHandlersConfiguration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Import({ExceptionHandlersConfiguration.class})
public @interface EnableOneplatformErrorHandling {

}
