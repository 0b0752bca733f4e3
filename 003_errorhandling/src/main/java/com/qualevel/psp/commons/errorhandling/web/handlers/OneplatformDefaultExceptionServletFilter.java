/*
 * Wraps the rest of the filter chain in a try block. When any filter or servlet below it throws,
 * the exception goes through the shared ExceptionHandlerChain, and the resulting ResponseEntity is
 * written straight onto the servlet response.
 */
package com.qualevel.psp.commons.errorhandling.web.handlers;

import com.qualevel.psp.commons.errorhandling.web.resources.ErrorResultResource;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.core.Ordered;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.filter.OncePerRequestFilter;

/**
 * Runs ahead of every other filter, Spring Security's included. An exception thrown after it,
 * outside the reach of the controller advice, is answered through the same chain, with the same
 * status, headers and JSON body.
 */
public class OneplatformDefaultExceptionServletFilter extends OncePerRequestFilter implements Ordered {

    private final ExceptionHandlerChain chain;
    private final ObjectMapper objectMapper;

    public OneplatformDefaultExceptionServletFilter(ExceptionHandlerChain chain, ObjectMapper objectMapper) {
        this.chain = chain;
        this.objectMapper = objectMapper;
    }

    @Override
    protected void doFilterInternal(HttpServletRequest request, HttpServletResponse response, FilterChain filterChain)
            throws ServletException, IOException {
        // Only exceptions thrown while the chain runs are caught; a request that completes
        // normally is left untouched.
        try {
            filterChain.doFilter(request, response);
        } catch (Exception exception) {
            ResponseEntity<ErrorResultResource> responseEntity = chain.process(exception);
            response.setStatus(responseEntity.getStatusCodeValue());
            // addHeader keeps every value of a multi-valued header instead of replacing earlier
            // ones.
            responseEntity.getHeaders().forEach((name, values) -> values.forEach(value -> response.addHeader(name, value)));
            // Setting this after the headers means the body is labelled JSON even if the entity
            // carried another content type.
            response.setContentType(MediaType.APPLICATION_JSON_VALUE);
            // Jackson writes the ErrorResultResource body directly to the output stream.
            objectMapper.writeValue(response.getOutputStream(), responseEntity.getBody());
        }
    }

    @Override
    public int getOrder() {
        // Highest precedence puts this filter outermost, so exceptions from every filter after it
        // pass through its catch.
        return Ordered.HIGHEST_PRECEDENCE;
    }
}
