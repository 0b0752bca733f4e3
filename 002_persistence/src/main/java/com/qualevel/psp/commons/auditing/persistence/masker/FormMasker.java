/*
 * Masks URL-encoded form bodies: strips one enclosing pair of brackets, splits on '&', URL-decodes
 * each key and value, and replaces the value when the trimmed key is a configured mask field.
 * Pairs are rejoined without re-encoding, so 'name=John+Doe' comes back as 'name=John Doe'. The
 * message type is ignored, so exclude lists never apply here.
 */
package com.qualevel.psp.commons.auditing.persistence.masker;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

class FormMasker extends BaseContentMasker {

	private static final String SUPPORTED_CONTENT_TYPE = "x-www-form-urlencoded";

	private static final Logger LOGGER = LoggerFactory.getLogger(FormMasker.class);

	public FormMasker(MaskerProperties maskerProperties) {
		super(maskerProperties);
	}

	@Override
	public Boolean supports(String contentType) {
		return contentType != null && contentType.contains(SUPPORTED_CONTENT_TYPE);
	}

	@Override
	public String doMaskInternal(String content) {
		String[] encodedPairs = getEncodedPair(content);
		List<String> maskedPairs = new ArrayList<>(encodedPairs.length);
		for (String encodedPair : encodedPairs) {
			// The limit of 2 splits only at the first '=', so 'a=b=c' keeps 'b=c' as the value.
			String[] pair = encodedPair.split("=", 2);
			// One pair without '=' fails the whole body, and empty content lands here too, since
			// it splits into one empty pair.
			if (pair.length != 2) {
				LOGGER.error("Could not parse x-www-form-urlencoded input: invalid key-value tuple length");
				return "(Could not parse body)";
			}

			pair[0] = urlDecodeUtf8(pair[0]);
			pair[1] = urlDecodeUtf8(pair[1]);

			// Key matching is exact and case-sensitive once surrounding spaces are trimmed.
			if (shouldMaskField(pair[0].trim())) {
				pair[1] = MaskerConstants.URI_STRING_MASK;
			}

			maskedPairs.add(String.join("=", pair));
		}

		return String.join("&", maskedPairs);
	}

	@Override
	protected String doMaskInternal(String content, MessageType messageType) {
		return doMaskInternal(content);
	}

	private boolean shouldMaskField(String field) {
		return maskerProperties.getMask()
				.getFields()
				.contains(field);
	}

	private String[] getEncodedPair(String content) {
		return stripBrackets(content).split("&");
	}

	private String stripBrackets(String content) {

		if (content.startsWith("[") && content.endsWith("]")) {
			return content.substring(1, content.length() - 1);
		}
		return content;
	}

	private String urlDecodeUtf8(final String data) {
		try {
			// A malformed escape such as a lone '%' throws IllegalArgumentException, and the raw
			// text is kept.
			return URLDecoder.decode(data, StandardCharsets.UTF_8.toString());
		} catch (UnsupportedEncodingException | IllegalArgumentException e) {
			return data;
		}
	}

	/**
	 * Order 2 places this masker after JSON (highest precedence) and XML (1) and before text.
	 */
	public int getOrder() {
		return 2;
	}
}
