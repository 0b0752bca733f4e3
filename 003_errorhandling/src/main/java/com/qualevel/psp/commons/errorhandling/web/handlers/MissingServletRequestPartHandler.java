/*
 * Turns a missing multipart request part into a bad-request error with the invalid-field code.
 * Every other exception goes to the next handler.
 */
package com.qualevel.psp.commons.errorhandling.web.handlers;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;
import com.qualevel.psp.commons.errorhandling.exceptions.BadRequestException;
import com.qualevel.psp.commons.errorhandling.exceptions.OneplatformException;
import com.qualevel.psp.commons.errorhandling.web.resources.ErrorResultResource;

import org.springframework.http.ResponseEntity;
import org.springframework.web.multipart.support.MissingServletRequestPartException;

public class MissingServletRequestPartHandler extends ExceptionHandlerNode {

    @Override
    public ResponseEntity<ErrorResultResource> handleException(Exception exception) {
        if (exception instanceof MissingServletRequestPartException) {
            return handleMissingServletRequestPart((MissingServletRequestPartException) exception);
        }
        return nextHandleException(exception);
    }

    private ResponseEntity<ErrorResultResource> handleMissingServletRequestPart(
            MissingServletRequestPartException exception) {

        // The Spring message becomes the detail text, and it names the missing part. The Spring
        // exception itself is not attached as a cause.
        final OneplatformException ope = BadRequestException.builder()
                .errorCode(CommonErrorCode.INVALID_FIELD)
                .detail(exception.getMessage())
                .build();

        return ResponseEntityCreator.createResponseEntity(ope);
    }
}
