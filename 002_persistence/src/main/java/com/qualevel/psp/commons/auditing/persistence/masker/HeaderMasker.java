/*
 * Builds a new map in which each value of a configured header is replaced by the mask. Names match
 * case-insensitively but keep their original spelling as keys, and other headers keep their value
 * lists.
 */
package com.qualevel.psp.commons.auditing.persistence.masker;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.stream.Collectors;

class HeaderMasker {

	private final MaskerProperties maskerProperties;

	public HeaderMasker(MaskerProperties maskerProperties) {
		this.maskerProperties = maskerProperties;
	}

	public Map<String, List<String>> mask(Map<String, List<String>> headers) {
		Map<String, List<String>> maskedHeaders = new HashMap<>();
		for (Map.Entry<String, List<String>> header : headers.entrySet()) {
			if (shouldMaskHeader(header.getKey())) {
				maskedHeaders.put(header.getKey(), maskHeader(header));
			} else {
				maskedHeaders.put(header.getKey(), header.getValue());
			}
		}

		return maskedHeaders;
	}

	private List<String> maskHeader(Map.Entry<String, List<String>> header) {
		return header.getValue()
				.stream()
				.map(value -> maskHeader(header.getKey(), value))
				.collect(Collectors.toList());
	}

	private String maskHeader(String header, String value) {
		if ("Authorization".equalsIgnoreCase(header)) {
			// Keeps a Basic or Bearer scheme: 'Bearer abc' reduces to 'Bearer' and becomes 'Bearer
			// xxxxxxxx', while other schemes or lowercase 'bearer' get the full mask. This runs
			// only if 'authorization' is a configured header.
			String authorizationType = value.replaceAll("^(Basic|Bearer) .*$", "$1");
			if ("Basic".equals(authorizationType) || "Bearer".equals(authorizationType)) {
				return authorizationType + " " + MaskerConstants.URI_STRING_MASK;
			}
		}

		return MaskerConstants.URI_STRING_MASK;
	}

	private boolean shouldMaskHeader(String headerName) {
		return maskerProperties.getMask()
				.getHeaders()
				.contains(headerName.toLowerCase(Locale.UK));
	}
}
