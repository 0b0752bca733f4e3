/*
 * Servlet filter that runs once per request and copies four test headers into TestModeHolder's
 * thread-local values before passing the request down the chain. Code running later on the same
 * thread, such as the error result builder, reads them from there.
 */
package com.qualevel.psp.commons.errorhandling.web.test;

import java.io.IOException;

import javax.servlet.FilterChain;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.lang.NonNull;
import org.springframework.web.filter.OncePerRequestFilter;

public class TestHeaderFilter extends OncePerRequestFilter {

    /**
     * {@inheritDoc}
     */
    @Override
    protected void doFilterInternal(@NonNull HttpServletRequest request,
                                    @NonNull HttpServletResponse response,
                                    @NonNull FilterChain filterChain) throws ServletException, IOException {
        /* Look for magic headers */
        String liveMode = request.getHeader(TestModeHolder.LIVE_MODE_HEADER);
        // setLiveMode() first sets TRUE, so a missing header or any value other than "false" means
        // live mode, and a value left by an earlier request on the same thread is overwritten.
        TestModeHolder.setLiveMode(liveMode);

        String simulatorMode = request.getHeader(TestModeHolder.SIMULATOR_HEADER);
        // The raw header is stored, including null when it is absent, which likewise replaces any
        // earlier value on this thread.
        TestModeHolder.setSimulatorMode(simulatorMode);

        String emulateErrorCode = request.getHeader(TestModeHolder.EMULATE_ERROR_CODE_HEADER);
        TestModeHolder.setEmulateErrorCode(emulateErrorCode);

        String instanceUri = request.getHeader(TestModeHolder.APPLICATION_INSTANCE_URI_HEADER);
        TestModeHolder.setApplicationInstanceUri(instanceUri);

        filterChain.doFilter(request, response);
    }
}
