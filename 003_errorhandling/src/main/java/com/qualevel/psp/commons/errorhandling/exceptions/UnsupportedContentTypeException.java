/*
 * Declares the error raised when a request body arrives in a media type that cannot be read. It
 * fixes HTTP 415 and the common unsupported-content-type error code in the shared base exception.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus( value = HttpStatus.UNSUPPORTED_MEDIA_TYPE, reason = "The 'Content-Type' you specified in request header was submitted in an unsupported format." )
public class UnsupportedContentTypeException extends OneplatformException {

	private static final long serialVersionUID = 1L;

	public UnsupportedContentTypeException() {
	    super(HttpStatus.UNSUPPORTED_MEDIA_TYPE, CommonErrorCode.UNSUPPORTED_CONTENT_TYPE);
    }
}
