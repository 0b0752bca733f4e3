/*
 * Signals that the service cannot currently handle requests, as HTTP 503 with the fixed
 * SERVICE_UNAVAILABLE code (1010); one constructor takes the underlying failure as cause, the
 * other none.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;

import org.springframework.http.HttpStatus;

public class ServiceUnavailableException extends OneplatformException {

    private static final long serialVersionUID = -5353093690359737455L;

    public ServiceUnavailableException() {
        super(HttpStatus.SERVICE_UNAVAILABLE, CommonErrorCode.SERVICE_UNAVAILABLE);
    }

    public ServiceUnavailableException(final Throwable cause) {
        super(HttpStatus.SERVICE_UNAVAILABLE, CommonErrorCode.SERVICE_UNAVAILABLE, cause);
    }

}
