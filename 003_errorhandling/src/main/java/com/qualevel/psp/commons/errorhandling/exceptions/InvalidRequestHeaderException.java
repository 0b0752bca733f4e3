/*
 * Signals a missing or malformed request header as HTTP 400 with the fixed INVALID_REQUEST_HEADER
 * code (5070); its only constructor takes the underlying failure as cause.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_REQUEST, reason = "An invalid or missing request header was found.")
public class InvalidRequestHeaderException extends OneplatformException {

    private static final long serialVersionUID = -4498998942619507358L;

    public InvalidRequestHeaderException(final Throwable cause) {
        super(HttpStatus.BAD_REQUEST, CommonErrorCode.INVALID_REQUEST_HEADER, cause);
    }

}
