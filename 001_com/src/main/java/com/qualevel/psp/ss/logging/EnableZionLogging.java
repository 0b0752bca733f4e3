package com.qualevel.psp.ss.logging;

import com.qualevel.psp.ss.logging.web.handlers.LoggingHandlersConfiguration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Activate the {@link LoggingHandlersConfiguration}.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(LoggingHandlersConfiguration.class)
public @interface EnableZionLogging {

}
