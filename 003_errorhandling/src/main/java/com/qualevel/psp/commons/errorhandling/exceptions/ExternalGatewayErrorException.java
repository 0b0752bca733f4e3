/*
 * Reports failures of an external gateway as HTTP 502. It can be thrown directly through the
 * public constructors with any ErrorCode and an optional cause. It can also be assembled through
 * builder(), whose build() routes through newInstance and copies details when present.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;
import com.qualevel.psp.commons.errorhandling.ErrorCode;

import org.springframework.http.HttpStatus;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_GATEWAY, reason = "An error occurred in the external gateway")
public class ExternalGatewayErrorException extends OneplatformException {

    private static final long serialVersionUID = -6396552431370118927L;

    public ExternalGatewayErrorException(final ErrorCode errorCode, final Throwable cause) {
        super(HttpStatus.BAD_GATEWAY, errorCode, cause);
    }


    public ExternalGatewayErrorException(final ErrorCode errorCode) {
        this(errorCode, null);
    }


    /**
     * Copies details only; any self links held by the builder are not carried over.
     */
    static ExternalGatewayErrorException newInstance(final Builder builder) {
        final ExternalGatewayErrorException externalGatewayErrorException =
                new ExternalGatewayErrorException(builder.errorCode, builder.cause);

        if (!ObjectUtils.isEmpty(builder.getDetails())) {
            externalGatewayErrorException.setDetails(builder.getDetails());
        }

        return externalGatewayErrorException;
    }


    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends AbstractBuilder<ExternalGatewayErrorException, Builder> {
        /**
         * Selects EXTERNAL_GATEWAY_ERROR (1001), not GATEWAY_ERROR (1007), which
         * InternalErrorException's builder uses under a 500 status.
         */
        public Builder gatewayError() {
            return errorCode(CommonErrorCode.EXTERNAL_GATEWAY_ERROR);
        }


        @Override
        public ExternalGatewayErrorException build() {
            return newInstance(this);
        }

    }

}
