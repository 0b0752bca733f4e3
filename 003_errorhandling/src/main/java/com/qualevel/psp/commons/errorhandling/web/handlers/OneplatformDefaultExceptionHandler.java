/*
 * Ends the chain by turning any exception into an error response, and it never calls a next node.
 * An OneplatformException keeps its own status and error code. Anything else is logged and wrapped
 * as an internal error.
 */
package com.qualevel.psp.commons.errorhandling.web.handlers;

import com.qualevel.psp.commons.errorhandling.exceptions.InternalErrorException;
import com.qualevel.psp.commons.errorhandling.exceptions.OneplatformException;
import com.qualevel.psp.commons.errorhandling.web.resources.ErrorResultResource;

import org.springframework.http.ResponseEntity;

public class OneplatformDefaultExceptionHandler extends ExceptionHandlerNode {

    @Override
    public ResponseEntity<ErrorResultResource> handleException(Exception exception) {
        if (exception instanceof OneplatformException) {
            return handleOneplatformException((OneplatformException) exception);
        }
        return handleAnyException(exception);
    }

    private ResponseEntity<ErrorResultResource> handleOneplatformException(OneplatformException ope) {
        logger.error("Caught Oneplatform exception: ", ope);
        return ResponseEntityCreator.createResponseEntity(ope);
    }

    private ResponseEntity<ErrorResultResource> handleAnyException(Exception ex) {
        logger.error("Caught unexpected exception: ", ex);
        // The original exception is attached as the cause of the built internal error, and
        // internalError() selects its error code.
        OneplatformException ope = InternalErrorException.builder().internalError().cause(ex).build();
        return ResponseEntityCreator.createResponseEntity(ope);
    }
}
