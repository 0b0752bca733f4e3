/*
 * Thrown when the request method is not supported for a resource, as HTTP 405 with code
 * NOT_SUPPORTED (5281); it takes no arguments, so no cause or other code can be given at
 * construction.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.METHOD_NOT_ALLOWED, reason = "The server does not support the functionality required to fulfill the request.")
public class NotSupportedException extends OneplatformException {

    private static final long serialVersionUID = 1L;

    public NotSupportedException() {
        super(HttpStatus.METHOD_NOT_ALLOWED, CommonErrorCode.NOT_SUPPORTED);
    }

}
