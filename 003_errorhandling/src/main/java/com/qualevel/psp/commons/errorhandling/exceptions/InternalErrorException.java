/*
 * Represents server-side failures as HTTP 500 and is created only through its Builder. A shortcut
 * chooses among the internal, database, cryptographic and gateway codes. build() then hands the
 * builder to newInstance, which wraps its code and cause and copies details if any are set.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;
import com.qualevel.psp.commons.errorhandling.ErrorCode;

import org.springframework.http.HttpStatus;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.INTERNAL_SERVER_ERROR, reason = "An internal error occured.")
public class InternalErrorException extends OneplatformException {

    private static final long serialVersionUID = 1L;

    private InternalErrorException(final ErrorCode errorCode, final Throwable cause) {
        super(HttpStatus.INTERNAL_SERVER_ERROR, errorCode, cause);
    }


    /**
     * Details are copied; self links set on the builder are not.
     */
    static InternalErrorException newInstance(final Builder builder) {
        final InternalErrorException internalErrorException = new InternalErrorException(builder.errorCode, builder.cause);

        if (!ObjectUtils.isEmpty(builder.getDetails())) {
            internalErrorException.setDetails(builder.getDetails());
        }

        return internalErrorException;
    }


    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends AbstractBuilder<InternalErrorException, Builder> {
        public Builder internalError() {
            return errorCode(CommonErrorCode.INTERNAL_ERROR);
        }


        public Builder databaseError() {
            return errorCode(CommonErrorCode.DATABASE_ERROR);
        }


        public Builder cryptographicError() {
            return errorCode(CommonErrorCode.CRYPTOGRAPHIC_ERROR);
        }


        /**
         * Uses GATEWAY_ERROR (1007) under status 500, while ExternalGatewayErrorException's
         * gatewayError() uses 1001 under 502, so choose the exception by the status the response
         * should carry.
         */
        public Builder gatewayError() {
            return errorCode(CommonErrorCode.GATEWAY_ERROR);
        }


        @Override
        public InternalErrorException build() {
            return newInstance(this);
        }
    }
}
