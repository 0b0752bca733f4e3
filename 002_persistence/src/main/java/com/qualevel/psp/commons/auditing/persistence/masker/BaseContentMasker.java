package com.qualevel.psp.commons.auditing.persistence.masker;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.Ordered;

/**
 * Base of the content maskers: the subclass masks configured fields first, then the session-id
 * pass always runs and the card-number pass runs when masker.mask.creditCardNumbers is set.
 */
abstract class BaseContentMasker implements ContentMasker, Ordered {

	/**
	 * Unbroken digit runs by card brand prefix and length, such as 13 or 16 digits starting with 4.
	 */
	private static final Pattern CARD_MASK_PATTERN = Pattern.compile(
			"(?:(?<visa>4[0-9]{12}(?:[0-9]{3})?)|(?<mastercard>5[1-5][0-9]{14})|(?<discover>6(?:011|5[0-9]{2})[0-9]{12})|(?<amex>3[47][0-9]{13})|(?<diners>3(?:0[0-5]|[68][0-9])[0-9]{11})|(?<jcb>(?:2131|1800|35[0-9]{3})[0-9]{11}))");

	/**
	 * The session id up to the first quote, ampersand or semicolon; key and delimiter are kept.
	 */
	private static final Pattern JSESSIONID_MASK_PATTERN = Pattern.compile("(jsessionid=)(.*?)([\"&;])");

	protected final MaskerProperties maskerProperties;

	BaseContentMasker(MaskerProperties maskerProperties) {
		this.maskerProperties = maskerProperties;
	}

	@Override
	public String mask(String content) {
		if (contentIsNotMaskable(content)) {
			return content;
		}
		return maskSessionIdsAndCardNumbers(doMaskInternal(content));
	}

	@Override
	public String mask(String content, MessageType messageType) {
		if (contentIsNotMaskable(content)) {
			return content;
		}
		return maskSessionIdsAndCardNumbers(doMaskInternal(content, messageType));
	}

	protected abstract String doMaskInternal(String content);

	protected abstract String doMaskInternal(String content, MessageType messageType);

	private boolean contentIsNotMaskable(String content) {
		// Null, empty or one-character content is returned unchanged.
		return content == null || content.length() <= 1;
	}

	private String maskSessionIdsAndCardNumbers(String content) {
		String maskedContent = JSESSIONID_MASK_PATTERN.matcher(content)
				.replaceAll("$1" + MaskerConstants.STRING_MASK + "$3");

		if (maskerProperties.getMask().isCreditCardNumbers()) {
			Matcher cardMatcher = CARD_MASK_PATTERN.matcher(maskedContent);
			maskedContent = cardMatcher.replaceAll(MaskerConstants.STRING_MASK);
		}
		return maskedContent;
	}
}
