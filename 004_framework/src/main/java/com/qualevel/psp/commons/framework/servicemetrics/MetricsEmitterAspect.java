/*
 * Wraps methods annotated with MetricsEmitter: unless the annotation's ignore flag is set, the
 * call runs inside an AppDynamics transaction built from the annotation's value, id, entryType and
 * async fields. Both paths go through handleMethodInvocation, which logs any failure and rethrows
 * it unchanged, so callers get the same result or exception as without the aspect.
 */
package com.qualevel.psp.commons.framework.servicemetrics;

import com.appdynamics.agent.api.AppdynamicsAgent;
import com.appdynamics.agent.api.Transaction;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.stereotype.Component;

@Aspect
@Component
public class MetricsEmitterAspect {

    private static final Logger logger = LoggerFactory.getLogger(MetricsEmitterAspect.class);

    /**
     * The pointcut binds the matched annotation instance to the metricsEmitter parameter, so its
     * attributes are read on every call.
     */
    @Around("@annotation(metricsEmitter)")
    public Object emit(final ProceedingJoinPoint joinPoint, final MetricsEmitter metricsEmitter) throws Throwable
    {
        if (metricsEmitter.ignore()) {
            return handleMethodInvocation(joinPoint);
        } else {
            return startTransaction(metricsEmitter.value(), metricsEmitter.id(), metricsEmitter.entryType(), metricsEmitter.async(), joinPoint);
        }
    }

    private Object startTransaction(String name, String id, String entryType, boolean isAsync, ProceedingJoinPoint joinPoint) throws Throwable {
        // An empty id, which is the annotation default, is passed as a null correlation header
        // rather than an empty string.
        String correlationHeader = StringUtils.isEmpty(id) ? null : id;

        // Try-with-resources closes the transaction after the call, whether or not the call
        // completes. A failure is logged and rethrown to the caller.
        try (Transaction transaction = AppdynamicsAgent.startTransaction(name, correlationHeader, entryType, isAsync)) {
            return this.handleMethodInvocation(joinPoint);
        } catch (Exception e) {
            logger.error("Error creating appdynamics agent for metric capture", e);
            throw e;
        }
    }

    private Object handleMethodInvocation(ProceedingJoinPoint joinPoint) throws Throwable {
        try {
            return joinPoint.proceed();
        } catch (Throwable e) {
            logger.error("Error with method invocation - ", e);
            throw e;
        }
    }
}
