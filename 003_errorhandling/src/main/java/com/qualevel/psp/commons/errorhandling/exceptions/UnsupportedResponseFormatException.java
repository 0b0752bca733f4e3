/*
 * Declares the error raised when the Accept header asks for a response format that cannot be
 * produced. It fixes HTTP 406 and the common unsupported-response-format code in the shared base
 * exception.
 */
package com.qualevel.psp.commons.errorhandling.exceptions;

import com.qualevel.psp.commons.errorhandling.CommonErrorCode;

import org.springframework.http.HttpStatus;
import org.springframework.web.bind.annotation.ResponseStatus;

@ResponseStatus( value = HttpStatus.NOT_ACCEPTABLE, reason = "You requested a response in the 'Accept' header that is in an unsupported format." )
public class UnsupportedResponseFormatException extends OneplatformException{

	private static final long serialVersionUID = 1L;

	public UnsupportedResponseFormatException(){
		super(HttpStatus.NOT_ACCEPTABLE, CommonErrorCode.UNSUPPORTED_RESPONSE_FORMAT);
	}
}
