/*
 * Masks URL-encoded form bodies. The content is split on &, each pair is split at its first =, and
 * both sides are URL-decoded as UTF-8. Values whose field name is in the configured mask list are
 * replaced with the URI mask before the pairs are rejoined. It handles content types containing
 * x-www-form-urlencoded and ignores the message type.
 */
package com.qualevel.psp.ss.logging.masker;

import com.qualevel.psp.commons.auditing.persistence.masker.MessageType;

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
            // The split limit of 2 keeps any further = inside the value, so a=b=c gives key a and
            // value b=c; a single pair without = replaces the whole body with the parse-error
            // text.
            String[] pair = encodedPair.split("=", 2);
            if (pair.length != 2) {
                LOGGER.error("Could not parse x-www-form-urlencoded input: invalid key-value tuple length");
                return "(Could not parse body)";
            }

            // The decoded text is rejoined without re-encoding, so a value of a+b%26c is written
            // out as a b&c.
            pair[0] = urlDecodeUtf8(pair[0]);
            pair[1] = urlDecodeUtf8(pair[1]);

            // The key is trimmed only for the lookup; the untrimmed key is written back.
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
        return maskerProperties.getMask().getFields().contains(field);
    }

    private String[] getEncodedPair(String content) {
        return stripBrackets(content).split("&");
    }

    private String stripBrackets(String content) {
        // Input wrapped in brackets, such as [a=1&b=2], is unwrapped to a=1&b=2 before splitting.
        if (content.startsWith("[") && content.endsWith("]")) {
            return content.substring(1, content.length() - 1);
        }

        return content;
    }

    private String urlDecodeUtf8(String data) {
        try {
            return URLDecoder.decode(data, StandardCharsets.UTF_8.toString());
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            // Leave the original string alone if decoding fails.
            return data;
        }
    }

    @Override
    public int getOrder() {
        // Order 2 sorts this masker after JsonMasker's highest precedence, since MaskerImpl uses
        // the first masker that supports the content type.
        return 2;
    }

}
