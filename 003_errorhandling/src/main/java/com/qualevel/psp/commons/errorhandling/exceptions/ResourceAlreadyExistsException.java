/*
 * Reports a conflict with an existing resource as HTTP 409. It can be created directly with any
 * ErrorCode and cause through the public constructor. It can also be created through builder(),
 * whose one shortcut selects the duplicate merchant reference code (5031); build() uses
 * newInstance, which copies details only when present.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;
import com.qualevel.psp.commons.errorhandling.ErrorCode;

import org.springframework.http.HttpStatus;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.CONFLICT, reason = "Resource already exits.")
public class ResourceAlreadyExistsException extends OneplatformException {

    private static final long serialVersionUID = 1L;

    public ResourceAlreadyExistsException(final ErrorCode errorCode, final Throwable cause) {
        super(HttpStatus.CONFLICT, errorCode, cause);
    }


    static ResourceAlreadyExistsException newInstance(final Builder builder) {
        final ResourceAlreadyExistsException resourceAlreadyExistsException =
                new ResourceAlreadyExistsException(builder.errorCode, builder.cause);

        if (!ObjectUtils.isEmpty(builder.getDetails())) {
            resourceAlreadyExistsException.setDetails(builder.getDetails());
        }

        return resourceAlreadyExistsException;
    }


    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends AbstractBuilder<ResourceAlreadyExistsException, Builder> {
        /**
         * Other conflict codes, such as DUPLICATE_ENTITY (5284) or
         * PAYMENT_INSTRUMENT_ALREADY_EXISTS (5303), have no shortcut here, but the public
         * constructor accepts them.
         */
        public Builder duplicateMerchantReferenceNumber() {
            return errorCode(CommonErrorCode.DUPLICATE_MERCHANT_REFERENCE_NUMBER);
        }


        @Override
        public ResourceAlreadyExistsException build() {
            return newInstance(this);
        }
    }
}
