/*
 * The JSON shape of one error: plain accessors for code, message and details, plus a setter that
 * turns Spring FieldErrors into FieldErrorResource entries. Null or empty fields are left out of
 * the JSON, so an error with only a code and message serializes as just those two. Unknown
 * properties are ignored when reading.
 */
package com.qualevel.psp.commons.errorhandling.web.resources;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.validation.FieldError;

/**
 * The error part of an ErrorResultResource: code, message, details and field errors.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@ApiModel(description = "The error code, message, details and field errors of an error result.")
public class ErrorResource {

    @ApiModelProperty("The error code")
    private String code;

    @ApiModelProperty("The error message")
    private String message;

    @ApiModelProperty("The specific details regarding the error.")
    private List<String> details;

    @ApiModelProperty("The fields in error")
    private List<FieldErrorResource> fieldErrors;

    public String getCode() {
        return this.code;
    }

    public void setCode(final String code) {
        this.code = code;
    }

    public String getMessage() {
        return this.message;
    }

    public void setMessage(final String message) {
        this.message = message;
    }

    public List<String> getDetails() {
        return this.details;
    }

    public void setDetails(final List<String> details) {
        this.details = details;
    }

    /**
     * Returns the converted entries, not the FieldErrors that were given to the setter.
     */
    public List<FieldErrorResource> getFieldErrors() {
        return this.fieldErrors;
    }

    /**
     * Each FieldError is written out as its field name and default message.
     */
    public void setFieldErrors(final List<FieldError> fieldErrors) {
        // A null list stays null and is omitted from the JSON; an empty list maps to an empty
        // list, which is omitted as well.
        if (fieldErrors == null) {
            this.fieldErrors = null;
            return;
        }
        // Order is kept. For example, a FieldError on amount with the default message must not be
        // null becomes an entry with field amount and error must not be null.
        this.fieldErrors = fieldErrors.stream().map(fieldError -> {
            FieldErrorResource resource = new FieldErrorResource();
            resource.setField(fieldError.getField());
            resource.setError(fieldError.getDefaultMessage());
            return resource;
        }).collect(Collectors.toList());
    }
}
