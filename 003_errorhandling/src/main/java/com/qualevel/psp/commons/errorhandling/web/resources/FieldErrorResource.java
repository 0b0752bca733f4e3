/*
 * Serializable bean that pairs a field name with its validation message for the error response;
 * NON_EMPTY keeps null or empty values out of the JSON, and unknown properties are ignored when it
 * is read back.
 */
package com.qualevel.psp.commons.errorhandling.web.resources;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.io.Serializable;

/**
 *  This class provides resource for a field error.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@ApiModel(description = "Field error resource")
public class FieldErrorResource implements Serializable {

    private static final long serialVersionUID = -4397634118277601623L;

    @ApiModelProperty("The subject field")
    private String field;

    @ApiModelProperty("The validation error")
    private String error;

    public String getField() {
        return this.field;
    }

    public void setField(final String field) {
        this.field = field;
    }

    public String getError() {
        return this.error;
    }

    /**
     * For field "amount" and error "must not be null" this gives "FieldError [field=amount,
     * error=must not be null]"; a null value prints as "null".
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("FieldError [field=");
        builder.append(this.field);
        builder.append(", error=");
        builder.append(this.error);
        builder.append("]");
        return builder.toString();
    }

    public void setError(final String error) {
        this.error = error;
    }

}
