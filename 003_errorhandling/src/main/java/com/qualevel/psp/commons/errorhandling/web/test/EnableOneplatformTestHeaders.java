/*
 * Putting this annotation on a configuration class imports TestHeaderFilter, so the test headers
 * are read on every request.
 */
package com.qualevel.psp.commons.errorhandling.web.test;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({TestHeaderFilter.class})
public @interface EnableOneplatformTestHeaders { }
