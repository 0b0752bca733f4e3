/*
 * Builds HTTP 400 exceptions for invalid requests. Because the constructor is private, instances
 * come only from a Builder: a shortcut or the inherited errorCode(...) sets the code, and build()
 * hands the builder to newInstance. newInstance creates the exception from the builder's code and
 * cause, then copies details and self links only when they are present.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;
import com.qualevel.psp.commons.errorhandling.ErrorCode;

import org.springframework.http.HttpStatus;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.BAD_REQUEST, reason = "An invalid request was submitted.")
public class BadRequestException extends OneplatformException {

    private static final long serialVersionUID = 1L;

    private BadRequestException(final ErrorCode errorCode, final Throwable cause) {
        super(HttpStatus.BAD_REQUEST, errorCode, cause);
    }


    static BadRequestException newInstance(final Builder builder) {
        final BadRequestException badRequestException = new BadRequestException(builder.errorCode, builder.cause);

        // ObjectUtils.isEmpty treats null and empty values alike, so details stay unset unless the
        // builder holds some.
        if (!ObjectUtils.isEmpty(builder.getDetails())) {
            badRequestException.setDetails(builder.getDetails());
        }

        // This factory is the only one among these exceptions that also copies self links, and it
        // does so only when the builder's collection has entries.
        if (!builder.getSelfLinks().isEmpty()) {
            badRequestException.setSelfLinks(builder.getSelfLinks());
        }

        return badRequestException;
    }


    public static Builder builder() {
        return new Builder();
    }

    /**
     * Each shortcut passes one CommonErrorCode constant to errorCode(...) and returns its result
     * so calls chain; for example, builder().invalidCountry().build() yields a 400 exception with
     * code 5010.
     */
    public static class Builder extends AbstractBuilder<BadRequestException, Builder> {
        public Builder invalidCurrency() {
            return errorCode(CommonErrorCode.INVALID_CURRENCY);
        }


        public Builder unsupportedOperation() {
            return errorCode(CommonErrorCode.UNSUPPORTED_OPERATION);
        }


        public Builder invalidCountry() {
            return errorCode(CommonErrorCode.INVALID_COUNTRY);
        }


        public Builder accountNotFound() {
            return errorCode(CommonErrorCode.ACCOUNT_NOT_FOUND);
        }


        public Builder accountDisabled() {
            return errorCode(CommonErrorCode.ACCOUNT_DISABLED);
        }


        public Builder requestNotParsable() {
            return errorCode(CommonErrorCode.REQUEST_NOT_PARSEABLE);
        }


        public Builder invalidMerchantReference() {
            return errorCode(CommonErrorCode.INVALID_MERCHANT_REFERENCE);
        }


        public Builder testModeNotPermitted() {
            return errorCode(CommonErrorCode.TEST_MODE_NOT_PERMITTED);
        }


        public Builder maxUploadSizeExceeded() {
            return errorCode(CommonErrorCode.MAX_UPLOAD_SIZE_EXCEEDED);
        }


        @Override
        public BadRequestException build() {
            return newInstance(this);
        }
    }
}
