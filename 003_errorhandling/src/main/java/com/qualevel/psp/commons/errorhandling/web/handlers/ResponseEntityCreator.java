/*
 * Builds the HTTP response for an OneplatformException. Its error code fills four X-Application
 * headers and optional caller headers are merged in. The body comes from ErrorResultResource.from
 * and the status from the exception.
 */
package com.qualevel.psp.commons.errorhandling.web.handlers;

import com.qualevel.psp.commons.errorhandling.exceptions.OneplatformException;
import com.qualevel.psp.commons.errorhandling.web.resources.ErrorResultResource;

import org.springframework.http.HttpHeaders;
import org.springframework.http.ResponseEntity;

public final class ResponseEntityCreator {

    private ResponseEntityCreator() {
        // Static class
    }

    public static ResponseEntity<ErrorResultResource> createResponseEntity(OneplatformException ope) {
        return createResponseEntity(ope, null);
    }

    public static ResponseEntity<ErrorResultResource> createResponseEntity(OneplatformException ope,
            HttpHeaders headers) {
        HttpHeaders responseHeaders = new HttpHeaders();
        responseHeaders.set("X-Application-Error-Code", ope.getErrorCode().getCode());
        // The error-code and status-code headers both receive the same getCode() value.
        responseHeaders.set("X-Application-Status-Code", ope.getErrorCode().getCode());
        responseHeaders.set("X-Application-Error-Message", ope.getErrorCode().getMessage());
        responseHeaders.set("X-Application-Error-Description", ope.getErrorCode().getDescription());
        // addAll appends values, so a caller header that reuses an X-Application name gains a
        // second value rather than replacing the first. Null or empty extra headers are skipped.
        if (headers != null && !headers.isEmpty()) {
            responseHeaders.addAll(headers);
        }

        ErrorResultResource errorResult = ErrorResultResource.from(ope);
        return new ResponseEntity<>(errorResult, responseHeaders, ope.getStatus());
    }
}
