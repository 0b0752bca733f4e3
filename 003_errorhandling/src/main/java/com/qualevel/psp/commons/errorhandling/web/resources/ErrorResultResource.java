/*
 * Builds the JSON error body for a failed REST call, either directly through the Builder or from a
 * OneplatformException through from(). from() converts the exception's Spring HATEOAS links into
 * this module's Link type and passes them to the Builder together with the id, error code, details
 * and field errors. build() passes the builder to newInstance(), which wraps the ErrorCode's code
 * and message and the collected lists in an ErrorResource. liveMode is read from the per-thread
 * TestModeHolder when the result is built, so it reflects the request handled on the current
 * thread.
 */
package com.qualevel.psp.commons.errorhandling.web.resources;

import com.qualevel.psp.commons.errorhandling.ErrorCode;
import com.qualevel.psp.commons.errorhandling.exceptions.OneplatformException;
import com.qualevel.psp.commons.errorhandling.web.test.TestModeHolder;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonInclude;

import io.swagger.annotations.ApiModel;
import io.swagger.annotations.ApiModelProperty;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.springframework.validation.FieldError;

/**
 * The error result resource is the resource returned by an REST error when a problem has occurred.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
@JsonInclude(JsonInclude.Include.NON_EMPTY)
@ApiModel(description = "The standard Error result returned by the REST error when a problem as occurred.")
public class ErrorResultResource {

    @ApiModelProperty("The resource for which we got an error")
    private String id;

    private Boolean liveMode;

    @ApiModelProperty("The specific details regarding the error.")
    private ErrorResource error;

    @ApiModelProperty("Links to the resource that had the error")
    private List<Link> links;

    private ErrorResultResource() {
    }

    /**
     * errorCode must have been set on the builder, because getCode() is called on it here and a
     * missing code raises a NullPointerException.
     */
    static ErrorResultResource newInstance(final Builder builder) {
        ErrorResource error = new ErrorResource();
        error.setCode(builder.errorCode.getCode());
        error.setMessage(builder.errorCode.getMessage());
        error.setDetails(builder.detailList);
        error.setFieldErrors(builder.fieldErrors);

        ErrorResultResource errorResult = new ErrorResultResource();
        errorResult.id = builder.id;
        // If the holder was never set on this thread, getLiveMode() returns true and the field
        // stays null.
        errorResult.liveMode = getLiveModeOnlyOnFalse();
        errorResult.error = error;
        errorResult.links = builder.selfLinks;
        return errorResult;
    }

    /**
     * An exception with null or no self links yields an empty list; selfLinks() ignores it, so
     * links stays null and is left out of the JSON.
     */
    public static ErrorResultResource from(OneplatformException ope) {
        List<Link> newLinks = new ArrayList<>();
        if (ope.getSelfLinks() != null) {
            for (org.springframework.hateoas.Link oldLink : ope.getSelfLinks()) {
                // Only the rel value and href of each link are copied.
                newLinks.add(new Link(oldLink.getRel().value(), oldLink.getHref()));
            }
        }

        return ErrorResultResource.builder()
                                  .id(ope.getId())
                                  .errorCode(ope.getErrorCode())
                                  .details(ope.getDetails())
                                  .fieldErrors(ope.getFieldErrorList())
                                  .selfLinks(newLinks)
                                  .build();
    }

    public String getId() {
        return this.id;
    }

    public Boolean isLiveMode() {
        return this.liveMode;
    }

    public ErrorResource getError() {
        return this.error;
    }

    public List<Link> getLinks() {
        return this.links;
    }

    public static Builder builder() {
        return new Builder();
    }

    /**
     * Live mode gives null rather than TRUE, so NON_EMPTY drops the property and it appears in the
     * JSON only as false, in test mode.
     */
    private static Boolean getLiveModeOnlyOnFalse() {
        return TestModeHolder.getLiveMode() ? null : Boolean.FALSE;
    }

    public static class Builder {

        String id;

        ErrorCode errorCode;

        /**
         * The lists stay null until a non-empty value is supplied, which keeps unused lists out of
         * the serialized result.
         */
        List<String> detailList = null;

        List<Link> selfLinks = null;

        List<FieldError> fieldErrors = null;

        public Builder() {
        }

        public Builder id(final String id) {
            this.id = id;
            return this;
        }

        public Builder errorCode(final ErrorCode errorCode) {
            this.errorCode = errorCode;
            return this;
        }

        /**
         * Each call with at least one detail replaces any earlier list with a new one; a null or
         * empty argument leaves the previous value unchanged.
         */
        public Builder details(final String... details) {
            if ((details != null) && (details.length > 0)) {
                this.detailList = new ArrayList<>();
                this.detailList.addAll(Arrays.asList(details));
            }
            return this;
        }

        public Builder selfLinks(final List<Link> links) {
            if ((links != null) && !links.isEmpty()) {
                // The caller's list is stored as given, not copied.
                this.selfLinks = links;
            }
            return this;
        }

        /**
         * Replaces any earlier field errors with a one-element list rather than appending to them.
         */
        public Builder fieldError(final FieldError fieldError) {
            if (fieldError != null) {
                this.fieldErrors = new ArrayList<>();
                this.fieldErrors.add(fieldError);
            }
            return this;
        }

        /**
         * A non-empty list replaces whatever fieldError() or an earlier call set; null or empty
         * keeps it.
         */
        public Builder fieldErrors(final List<FieldError> fieldErrors) {
            if ((fieldErrors != null) && !fieldErrors.isEmpty()) {
                this.fieldErrors = fieldErrors;
            }
            return this;
        }

        public ErrorResultResource build() {
            return ErrorResultResource.newInstance(this);
        }
    }

}
