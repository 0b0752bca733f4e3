/*
 * Reports a missing resource as HTTP 404 through its Builder, which offers two codes:
 * entityNotFound() for identifiers that match nothing (5269) and uriNotFound() for an
 * unserviceable URL (5273). build() calls newInstance, which creates the exception from the
 * builder's code and cause and copies details only when they are non-empty.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;
import com.qualevel.psp.commons.errorhandling.ErrorCode;

import org.springframework.http.HttpStatus;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.NOT_FOUND, reason = "Could not find resource specfied in request URI.")
public class NotFoundException extends OneplatformException {

    private static final long serialVersionUID = 1L;

    private NotFoundException(final ErrorCode errorCode, final Throwable cause) {
        super(HttpStatus.NOT_FOUND, errorCode, cause);
    }


    /**
     * Self links held by the builder are not copied here.
     */
    static NotFoundException newInstance(final Builder builder) {
        final NotFoundException notFoundException = new NotFoundException(builder.errorCode, builder.cause);

        if (!ObjectUtils.isEmpty(builder.getDetails())) {
            notFoundException.setDetails(builder.getDetails());
        }

        return notFoundException;
    }


    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends AbstractBuilder<NotFoundException, Builder> {
        public Builder entityNotFound() {
            return errorCode(CommonErrorCode.ENTITY_NOT_FOUND);
        }


        public Builder uriNotFound() {
            return errorCode(CommonErrorCode.URI_NOT_FOUND);
        }


        @Override
        public NotFoundException build() {
            return newInstance(this);
        }
    }
}
