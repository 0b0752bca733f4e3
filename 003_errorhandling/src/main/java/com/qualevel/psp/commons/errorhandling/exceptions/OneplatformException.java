/*
 * An unchecked exception whose status and error code are fixed at construction; details, self
 * links and field errors are added afterwards through setters.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.ErrorCode;

import java.util.List;

import org.springframework.hateoas.Link;
import org.springframework.http.HttpStatus;
import org.springframework.validation.FieldError;

/**
 * Base of every exception in this package. It carries the HTTP status and ErrorCode that
 * ResponseEntityCreator turns into the error response, plus optional details, self links and field
 * errors for the body.
 */
public class OneplatformException extends RuntimeException {

    private static final long serialVersionUID = 1L;

    private final HttpStatus status;
    private final ErrorCode errorCode;
    private String id;
    private String[] details;
    private List<Link> selfLinks;
    private List<FieldError> fieldErrorList;

    /**
     * Delegates with a null cause.
     */
    public OneplatformException(final HttpStatus status, final ErrorCode errorCode) {
        this(status, errorCode, null);
    }


    /**
     * The exception message is taken from the error code, so errorCode must not be null here.
     */
    public OneplatformException(final HttpStatus status, final ErrorCode errorCode, final Throwable cause) {
        super(errorCode.getMessage(), cause);
        this.status = status;
        this.errorCode = errorCode;
    }

    public HttpStatus getStatus() {
        return status;
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }

    public String getId() {
        return id;
    }

    /**
     * Returns the array held, which is null until setDetails is called.
     */
    public String[] getDetails() {
        return details;
    }

    /**
     * This is varargs, so setDetails() with no arguments stores an empty array, not null.
     */
    public void setDetails(final String... details) {
        this.details = details;
    }

    public List<Link> getSelfLinks() {
        return selfLinks;
    }

    public void setSelfLinks(final List<Link> selfLinks) {
        this.selfLinks = selfLinks;
    }

    public List<FieldError> getFieldErrorList() {
        return fieldErrorList;
    }

    /**
     * Package-private, so only exceptions in this package, such as InvalidFieldException, can
     * attach field errors.
     */
    void setFieldErrorList(final List<FieldError> fieldErrorList) {
        this.fieldErrorList = fieldErrorList;
    }
}
