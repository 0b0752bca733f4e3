/*
 * Static helper that decides whether a request's URI falls within the set of URIs to audit.
 */
package com.qualevel.psp.commons.auditing.persistence;

import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

/**
 * Utils class to evaluate the filter.
 */
public final class ExecuteFilter {
    private ExecuteFilter() {
    }

    public static boolean evaluate(final HttpServletRequest request, final Pattern acceptAuditPattern) {
        // A null pattern means nothing is audited. matches() needs the whole URI path to fit the
        // pattern, and getRequestURI leaves out the query string.
        return (acceptAuditPattern != null) && (acceptAuditPattern.matcher(request.getRequestURI()).matches());
    }
}
