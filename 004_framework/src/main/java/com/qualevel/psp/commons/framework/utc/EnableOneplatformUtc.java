/*
 * Annotating a configuration class with this imports JodaTimeConfiguration, which sets the JVM
 * default zone to UTC and registers Joda date serialization.
 */
package com.qualevel.psp.commons.framework.utc;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target({ElementType.TYPE})
@Retention(RetentionPolicy.RUNTIME)
@Import({JodaTimeConfiguration.class})
public @interface EnableOneplatformUtc {

}
