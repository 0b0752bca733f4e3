/*
 * Catches exceptions thrown from Spring MVC controllers and returns whatever response the handler
 * chain builds for them.
 */
package com.qualevel.psp.commons.errorhandling.web.handlers;

import com.qualevel.psp.commons.errorhandling.web.resources.ErrorResultResource;

import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.ControllerAdvice;
import org.springframework.web.bind.annotation.ExceptionHandler;

@ControllerAdvice
public class OneplatformDefaultControllerAdvice {

    private final ExceptionHandlerChain chain;

    public OneplatformDefaultControllerAdvice(ExceptionHandlerChain chain) {
        this.chain = chain;
    }

    /**
     * Matching Exception.class sends any type here. If no node answers, the chain's
     * NoSuchElementException propagates out of this method.
     */
    @ExceptionHandler(Exception.class)
    public ResponseEntity<ErrorResultResource> handleException(Exception ex) {
        return chain.process(ex);
    }
}
