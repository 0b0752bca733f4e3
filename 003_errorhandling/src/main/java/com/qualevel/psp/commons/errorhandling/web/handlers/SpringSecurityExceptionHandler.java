/*
 * Maps Spring Security's AccessDeniedException, and its subclasses, to an unauthorized-access
 * error response. Every other exception goes to the next node.
 */
package com.qualevel.psp.commons.errorhandling.web.handlers;

import com.qualevel.psp.commons.errorhandling.exceptions.OneplatformException;
import com.qualevel.psp.commons.errorhandling.exceptions.UnauthorizedAccessException;
import com.qualevel.psp.commons.errorhandling.web.resources.ErrorResultResource;

import org.springframework.http.HttpHeaders;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.access.AccessDeniedException;

public class SpringSecurityExceptionHandler extends ExceptionHandlerNode{
    @Override
    public ResponseEntity<ErrorResultResource> handleException(Exception exception) {
        if( exception instanceof  AccessDeniedException) {
            return handleAccessDeniedException();
        }
        return nextHandleException(exception);
    }

    /**
     * The response is labelled application/json, and no detail from the original exception is
     * carried into it.
     */
    private ResponseEntity<ErrorResultResource> handleAccessDeniedException(){
        OneplatformException ope = new UnauthorizedAccessException();

        HttpHeaders httpHeaders = new HttpHeaders();
        httpHeaders.setContentType(MediaType.APPLICATION_JSON);
        return ResponseEntityCreator.createResponseEntity(ope, httpHeaders);
    }
}
