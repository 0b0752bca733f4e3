/*
 * Builds a new header map in which every value of a header is replaced when the header's
 * lower-cased name is in the configured mask list. Other headers keep their original value lists
 * by reference. Authorization values keep a leading Basic or Bearer scheme followed by the URI
 * mask, and every other masked value becomes the mask alone.
 */
package com.qualevel.psp.ss.logging.masker;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.stream.Collectors;

class HeaderMasker {

    private final MaskerProperties maskerProperties;

    public HeaderMasker(MaskerProperties maskerProperties) {
        this.maskerProperties = maskerProperties;
    }

    public Map<String, List<String>> mask(Map<String, List<String>> headers) {
        // A HashMap result does not keep the input's header order.
        Map<String, List<String>> maskedHeaders = new HashMap<>();
        for (Entry<String, List<String>> header : headers.entrySet()) {

            if (shouldMaskHeader(header.getKey())) {
                maskedHeaders.put(header.getKey(), maskHeader(header));
            } else {
                maskedHeaders.put(header.getKey(), header.getValue());
            }
        }

        return maskedHeaders;
    }

    private List<String> maskHeader(Entry<String, List<String>> header) {
        return header.getValue()
                .stream()
                .map(value -> maskHeader(header.getKey(), value))
                .collect(Collectors.toList());
    }

    private String maskHeader(String header, String value) {
        if ("Authorization".equalsIgnoreCase(header)) {
            // The regex reduces the value to its scheme only when it starts with Basic or Bearer
            // and a space, so "Bearer abc" becomes "Bearer" and then "Bearer xxxxxxxx". "Digest x"
            // stays whole, fails the check below and becomes the bare mask.
            String authorizationType = value.replaceAll("^(Basic|Bearer) .*$", "$1");
            if ("Basic".equals(authorizationType) || "Bearer".equals(authorizationType)) {
                return authorizationType + " " + MaskerConstants.URI_STRING_MASK;
            }
        }

        return MaskerConstants.URI_STRING_MASK;
    }

    /**
     * The name is lower-cased with a UK locale, so configured header names must be lower-case to
     * match.
     */
    private boolean shouldMaskHeader(String headerName) {
        return maskerProperties.getMask()
                .getHeaders()
                .contains(headerName.toLowerCase(Locale.UK));
    }
}
