/*
 * Annotation for a type that imports the REST audit filter configuration and the masker
 * configuration into the Spring context, so one annotation turns auditing on.
 */
package com.qualevel.psp.commons.auditing.persistence;

import com.qualevel.psp.commons.auditing.persistence.masker.MaskerConfiguration;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

import org.springframework.context.annotation.Import;

@Target(ElementType.TYPE)
@Retention(RetentionPolicy.RUNTIME)
@Import({RestAuditFilterConfiguration.class, MaskerConfiguration.class})
public @interface EnableOneplatformAuditing {

}
