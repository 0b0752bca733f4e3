package com.qualevel.psp.ss.logging;

import com.qualevel.psp.ss.logging.web.handlers.TracingHandlersConfiguration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

/**
 * Activate the {@link TracingHandlersConfiguration}.
 */
@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import(TracingHandlersConfiguration.class)
public @interface EnableOneplatformTracing {
}
