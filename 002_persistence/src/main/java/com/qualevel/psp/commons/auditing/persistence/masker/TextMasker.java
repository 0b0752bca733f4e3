/*
 * Masks plain-text bodies by replacing every run of three or more digits with '###', whatever the
 * configured fields or message type.
 */
package com.qualevel.psp.commons.auditing.persistence.masker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.Ordered;

class TextMasker extends BaseContentMasker {

	private static final String SUPPORTED_CONTENT_TYPE = "text";

	private final static Pattern AGGRESSIVE_DIGIT_MATCHER = Pattern.compile("[0-9][0-9]([0-9])+");

	TextMasker(MaskerProperties maskerProperties) {
		super(maskerProperties);
	}

	@Override
	public Boolean supports(String contentType) {
		if (contentType == null) {
			return false;
		}
		return contentType.contains(SUPPORTED_CONTENT_TYPE);
	}

	@Override
	public String doMaskInternal(String content) {
		Matcher matcher = AGGRESSIVE_DIGIT_MATCHER.matcher(content);
		// 'Card 4111111111111111 exp 12/25' becomes 'Card ### exp 12/25', because two-digit runs
		// survive.
		return matcher.replaceAll("###");
	}

	@Override
	protected String doMaskInternal(String content, MessageType messageType) {
		return doMaskInternal(content);
	}

	/**
	 * Sorts last under the order comparator, so a content type that another masker also supports
	 * goes to that masker first.
	 */
	public int getOrder() {
		return Ordered.LOWEST_PRECEDENCE;
	}

}
