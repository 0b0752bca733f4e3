/*
 * Signals that a downstream call timed out, as HTTP 504 with the fixed GATEWAY_TIMEOUT code
 * (1020); one constructor takes the underlying failure as cause, the other none.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;

import org.springframework.http.HttpStatus;

public class GatewayTimeoutException extends OneplatformException {

    private static final long serialVersionUID = 7678062188609854248L;

    public GatewayTimeoutException() {
        super(HttpStatus.GATEWAY_TIMEOUT, CommonErrorCode.GATEWAY_TIMEOUT);
    }


    public GatewayTimeoutException(final Throwable cause) {
        super(HttpStatus.GATEWAY_TIMEOUT, CommonErrorCode.GATEWAY_TIMEOUT, cause);
    }

}
