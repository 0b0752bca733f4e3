/*
 * Masks any content type whose string contains "text" by replacing every run of three or more
 * digits with "###", ignoring the message type. The match is case-sensitive, so "text/plain" is
 * supported and "TEXT/PLAIN" is not.
 */
package com.qualevel.psp.ss.logging.masker;

import com.qualevel.psp.commons.auditing.persistence.masker.MessageType;

import java.util.regex.Pattern;

class TextMasker extends BaseContentMasker {

    private static final String SUPPORTED_CONTENT_TYPE = "text";
    /**
     * For example, "pin 12, card 4111" becomes "pin 12, card ###", because two-digit runs don't
     * match.
     */
    private static final Pattern AGGRESSIVE_DIGIT_MATCHER = Pattern.compile("[0-9][0-9]([0-9])+");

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
        var matcher = AGGRESSIVE_DIGIT_MATCHER.matcher(content);
        return matcher.replaceAll("###");
    }

    @Override
    protected String doMaskInternal(String content, MessageType type) {
        return doMaskInternal(content);
    }

    public int getOrder() {
        return Integer.MAX_VALUE;
    }
}
