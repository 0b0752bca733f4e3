package com.qualevel.psp.commons.framework.servicemetrics;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Read at runtime by MetricsEmitterAspect, which wraps each annotated method call in an
 * AppDynamics transaction named by value.
 */
@Target(ElementType.METHOD)
@Retention(RetentionPolicy.RUNTIME)
public @interface MetricsEmitter {

    String value();

    /**
     * When true, metricsemitter will be ignored.
     * @return ignore
     */
    boolean ignore() default false;

    /**
     * true if transaction is asynchronous
     * @return isAsync
     */
    boolean async() default false;

    /**
     * An Id to be attached to the transaction
     * @return id
     */
    String id() default "";

    /**
     * Entry type of the transaction
     * @return entry type
     */
    String entryType() default "POJO";
}
