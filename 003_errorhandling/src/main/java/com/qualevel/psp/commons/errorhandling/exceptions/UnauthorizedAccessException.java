/*
 * Represents a request whose credentials lack permission for the requested data, as HTTP 403 with
 * the fixed UNAUTHORIZED_ACCESS code (5270); the no-argument constructor allows no cause or other
 * code.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.FORBIDDEN, reason = "The credentials were valid but are not the server refused to fulfill it.")
public class UnauthorizedAccessException extends OneplatformException {

    private static final long serialVersionUID = 1L;

    public UnauthorizedAccessException() {
        super(HttpStatus.FORBIDDEN, CommonErrorCode.UNAUTHORIZED_ACCESS);
    }

}
