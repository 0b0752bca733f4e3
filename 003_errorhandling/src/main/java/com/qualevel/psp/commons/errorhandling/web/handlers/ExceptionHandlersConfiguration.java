/*
 * Registers the handler nodes as beans, with order values that set their place in the chain. It
 * builds the chain from the ordered node list Spring injects, and imports the controller advice
 * and the servlet filter that use the chain.
 */
package com.qualevel.psp.commons.errorhandling.web.handlers;

import java.util.List;

import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.core.annotation.Order;

@Import({
    OneplatformDefaultControllerAdvice.class,
    OneplatformDefaultExceptionServletFilter.class
})
public class ExceptionHandlersConfiguration {
    // The default handler has the highest order value, so it sorts last. It answers every
    // exception without delegating, so any node placed after it would never run.
    private static final int DEFAULT_EXCEPTION_HANDLER_ORDER = Integer.MAX_VALUE;
    // All specific handlers share one value just below the default, so they all come before it.
    // @Order gives them no ranking among themselves.
    private static final int SPECIFIC_EXCEPTION_HANDLERS_ORDER = Integer.MAX_VALUE - 1;

    @Bean
    @Order(DEFAULT_EXCEPTION_HANDLER_ORDER)
    public OneplatformDefaultExceptionHandler defaultExceptionHandler() {
        return new OneplatformDefaultExceptionHandler();
    }

    @Bean
    @Order(SPECIFIC_EXCEPTION_HANDLERS_ORDER)
    public SpringMvcExceptionHandler springMvcExceptionHandler() {
        return new SpringMvcExceptionHandler();
    }

    @Bean
    public ExceptionHandlerChain exceptionHandlerChain(List<ExceptionHandlerNode> nodes) {
        return new ExceptionHandlerChain(nodes);
    }

    @Bean
    @Order(SPECIFIC_EXCEPTION_HANDLERS_ORDER)
    public HystrixExceptionHandler hystrixExceptionHandler() {
        return new HystrixExceptionHandler();
    }

    @Bean
    @Order(SPECIFIC_EXCEPTION_HANDLERS_ORDER)
    public SpringSecurityExceptionHandler springSecurityExceptionHandler(){
        return new SpringSecurityExceptionHandler();
    }

    @Bean
    @Order(SPECIFIC_EXCEPTION_HANDLERS_ORDER)
    public MissingServletRequestPartHandler missingServletRequestPartHandler(){
        return new MissingServletRequestPartHandler();
    }
}
