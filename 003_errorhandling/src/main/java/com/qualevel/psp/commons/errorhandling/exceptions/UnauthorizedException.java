/*
 * Reports authentication failures as HTTP 401 and is created only through its Builder. Each
 * shortcut picks a credential or access code from CommonErrorCode. build() then passes the builder
 * to newInstance, which wraps the chosen code and cause and copies details when present.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;
import com.qualevel.psp.commons.errorhandling.ErrorCode;

import org.springframework.http.HttpStatus;
import org.springframework.util.ObjectUtils;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus(value = HttpStatus.UNAUTHORIZED,
        reason = "Not authorized to access this system. Could be due to invalid or missing credentials.")
public class UnauthorizedException extends OneplatformException {

    private static final long serialVersionUID = 1L;

    private UnauthorizedException(final ErrorCode errorCode, final Throwable cause) {
        super(HttpStatus.UNAUTHORIZED, errorCode, cause);
    }


    /**
     * Copies details only; self links on the builder are dropped.
     */
    static UnauthorizedException newInstance(final Builder builder) {
        final UnauthorizedException unauthorizedException = new UnauthorizedException(builder.errorCode, builder.cause);

        if (!ObjectUtils.isEmpty(builder.getDetails())) {
            unauthorizedException.setDetails(builder.getDetails());
        }

        return unauthorizedException;
    }


    public static Builder builder() {
        return new Builder();
    }

    public static class Builder extends AbstractBuilder<UnauthorizedException, Builder> {
        /**
         * expired(), disabled() and locked() map to 5275, 5276 and 5277 respectively.
         */
        public Builder expired() {
            return errorCode(CommonErrorCode.CREDENTIALS_EXPIRED);
        }


        public Builder disabled() {
            return errorCode(CommonErrorCode.CREDENTIALS_DISABLED);
        }


        public Builder locked() {
            return errorCode(CommonErrorCode.CREDENTIALS_LOCKED);
        }


        public Builder unknown() {
            return errorCode(CommonErrorCode.ACCOUNT_DISABLED);
        }


        public Builder requestNotParsable() {
            return errorCode(CommonErrorCode.CREDENTIALS_INVALID);
        }


        /**
         * Uses the same UNAUTHORIZED_ACCESS code as UnauthorizedAccessException but under 401
         * instead of 403, so the code alone does not determine the status.
         */
        public Builder unauthorized() {
            return errorCode(CommonErrorCode.UNAUTHORIZED_ACCESS);
        }


        @Override
        public UnauthorizedException build() {
            return newInstance(this);
        }
    }
}
