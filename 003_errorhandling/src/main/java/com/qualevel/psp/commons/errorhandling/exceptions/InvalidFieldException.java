/*
 * Wraps a list of Spring field errors in the common exception type, so the error response can list
 * them.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;

import java.util.List;

import org.springframework.http.HttpStatus;
import org.springframework.validation.FieldError;
import org.springframework.web.bind.annotation.ResponseStatus;

/**
 * Sent as 400 with the fixed code INVALID_FIELD (5068); the field errors are listed in the body.
 */
@ResponseStatus(value = HttpStatus.BAD_REQUEST, reason = "One or more fields are missing or invalid.")
public class InvalidFieldException extends OneplatformException {

    private static final long serialVersionUID = 1L;

    public InvalidFieldException(final List<FieldError> fieldErrors) {
        this(fieldErrors, null);
    }


    /**
     * The list is stored as passed. The status and error code are fixed, so callers only choose
     * the field errors and the cause.
     */
    public InvalidFieldException(final List<FieldError> fieldErrors, final Throwable cause) {
        super(HttpStatus.BAD_REQUEST, CommonErrorCode.INVALID_FIELD, cause);
        setFieldErrorList(fieldErrors);
    }
}
