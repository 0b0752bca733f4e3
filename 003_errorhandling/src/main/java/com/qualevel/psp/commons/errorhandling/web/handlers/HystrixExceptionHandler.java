/*
 * One node in a chain of exception handlers. It builds a response for the Hystrix failure types it
 * maps; in every other case it calls nextHandleException and a later node decides.
 */
package com.qualevel.psp.commons.errorhandling.web.handlers;

import com.qualevel.psp.commons.errorhandling.exceptions.GatewayTimeoutException;
import com.qualevel.psp.commons.errorhandling.exceptions.ServiceUnavailableException;
import com.qualevel.psp.commons.errorhandling.web.resources.ErrorResultResource;
import com.netflix.hystrix.exception.HystrixRuntimeException;
import com.netflix.hystrix.exception.HystrixRuntimeException.FailureType;

import org.springframework.http.ResponseEntity;

/**
 * Answers a Hystrix timeout as 504 and a short circuit or rejected execution as 503. A command
 * that failed on an exception of its own hands that cause on; anything else goes to the next node.
 */
public class HystrixExceptionHandler extends ExceptionHandlerNode {

    /**
     * Anything that is not a HystrixRuntimeException is passed on unchanged.
     */
    @Override
    public ResponseEntity<ErrorResultResource> handleException(Exception exception) {
        if (exception instanceof HystrixRuntimeException) {
            return handleHystrixRuntimeException((HystrixRuntimeException) exception);
        }
        return nextHandleException(exception);
    }

    private ResponseEntity<ErrorResultResource> handleHystrixRuntimeException(HystrixRuntimeException exception) {
        FailureType failureType = exception.getFailureType();
        if (failureType == FailureType.TIMEOUT) {
            return ResponseEntityCreator.createResponseEntity(new GatewayTimeoutException(exception));
        }
        if (failureType == FailureType.SHORTCIRCUIT || failureType == FailureType.REJECTED_THREAD_EXECUTION
                || failureType == FailureType.REJECTED_SEMAPHORE_EXECUTION) {
            return ResponseEntityCreator.createResponseEntity(new ServiceUnavailableException(exception));
        }
        // Unwrapping lets a later node answer the real exception, e.g. an InvalidFieldException
        // thrown inside a command, just as it would outside Hystrix. The cause goes straight to
        // the next node, not back through this one, and a cause that is an Error rather than an
        // Exception stays wrapped.
        if (failureType == FailureType.COMMAND_EXCEPTION && exception.getCause() instanceof Exception) {
            return nextHandleException((Exception) exception.getCause());
        }
        // Other failure types, and a COMMAND_EXCEPTION without an Exception cause, reach the next
        // node as the Hystrix exception itself.
        return nextHandleException(exception);
    }
}
