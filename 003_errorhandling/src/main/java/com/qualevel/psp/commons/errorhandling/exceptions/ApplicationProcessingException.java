/*
 * Signals a request whose parameters are valid but which application logic declines. It is
 * reported as HTTP 402 with whatever ErrorCode the caller supplies and an optional cause.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.ErrorCode;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Keep this status equal to the one the constructor passes to the base class.
 */
@ResponseStatus(value = HttpStatus.PAYMENT_REQUIRED,
        reason = "The parameters in your request are valid but the application declined your request.")
public class ApplicationProcessingException extends OneplatformException {

    private static final long serialVersionUID = 1L;

    public ApplicationProcessingException(final ErrorCode errorCode) {
        this(errorCode, null);
    }


    public ApplicationProcessingException(final ErrorCode errorCode, final Throwable cause) {
        super(HttpStatus.PAYMENT_REQUIRED, errorCode, cause);
    }
}
