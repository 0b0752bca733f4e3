/*
 * Sends each body to the first content masker, in sorted order, whose supports accepts the content
 * type, and hands headers to HeaderMasker.
 */
package com.qualevel.psp.commons.auditing.persistence.masker;

import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.springframework.core.annotation.AnnotationAwareOrderComparator;

class MaskerImpl implements Masker {

	private final List<ContentMasker> maskers;
	private final HeaderMasker headerMasker;

	MaskerImpl(List<ContentMasker> maskers, HeaderMasker headerMasker) {
		// Sorts the injected list itself, reading Ordered or @Order, with lower values first.
		Collections.sort(maskers, AnnotationAwareOrderComparator.INSTANCE);
		this.maskers = maskers;
		this.headerMasker = headerMasker;
	}

	@Override
	public String maskContent(String contentType, String content) {
		for (ContentMasker masker : maskers) {
			// If nothing matches, or the list is empty, the body is returned unchanged; all four
			// maskers here reject a null content type.
			if (masker.supports(contentType)) {
				return masker.mask(content);
			}
		}
		return content;
	}

	@Override
	public String maskContent(String contentType, String content, MessageType messageType) {
		for (ContentMasker masker : maskers) {
			if (masker.supports(contentType)) {
				return masker.mask(content, messageType);
			}
		}
		return content;
	}

	@Override
	public Map<String, List<String>> maskHeaders(Map<String, List<String>> headers) {
		return headerMasker.mask(headers);
	}
}
