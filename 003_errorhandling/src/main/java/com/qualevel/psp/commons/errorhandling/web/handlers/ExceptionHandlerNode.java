/*
 * Base for one link in a chain of responsibility. Subclasses answer the exceptions they recognise
 * and call nextHandleException for the rest, which forwards to the next link that
 * ExceptionHandlerChain set.
 */
package com.qualevel.psp.commons.errorhandling.web.handlers;

import com.qualevel.psp.commons.errorhandling.web.resources.ErrorResultResource;

import java.util.NoSuchElementException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.http.ResponseEntity;

public abstract class ExceptionHandlerNode {
    final Logger logger = LoggerFactory.getLogger(getClass());

    private ExceptionHandlerNode next;

    public void setNext(ExceptionHandlerNode next) {
        this.next = next;
    }

    public abstract ResponseEntity<ErrorResultResource> handleException(Exception exception);

    public final ResponseEntity<ErrorResultResource> nextHandleException(Exception exception) {
        // Running off the end of the chain without a match throws NoSuchElementException naming
        // the exception's class, instead of returning a response.
        if (next == null) {
            String message = String.format("No exception handler found for '%s'", exception.getClass());
            throw new NoSuchElementException(message);
        }
        return next.handleException(exception);
    }
}
