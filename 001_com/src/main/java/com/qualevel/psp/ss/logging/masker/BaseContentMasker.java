package com.qualevel.psp.ss.logging.masker;

import com.qualevel.psp.commons.auditing.persistence.masker.MessageType;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.springframework.core.Ordered;

/**
 * Abstract class for Content Maskers.
 *
 */
abstract class BaseContentMasker implements ContentMasker, Ordered {

    /**
     * Matches unbroken digit runs by brand prefix and length, for example 13 or 16 digits starting
     * with 4, or 15 starting with 34 or 37. There are no word boundaries, so a card-like run
     * inside a longer number is replaced too: 20 digits starting with 4 lose their first 16.
     * Digits separated by spaces or dashes are not matched.
     */
    private static final Pattern CARD_MASK_PATTERN = Pattern.compile(
            "(?:(?<visa>4[0-9]{12}(?:[0-9]{3})?)|(?<mastercard>5[1-5][0-9]{14})|(?<discover>6(?:011|5[0-9]{2})[0-9]{12})|(?<amex>3[47][0-9]{13})|(?<diners>3(?:0[0-5]|[68][0-9])[0-9]{11})|(?<jcb>(?:2131|1800|35[0-9]{3})[0-9]{11}))");

    /**
     * Lazily captures the value up to the first quote, ampersand or semicolon and keeps the key
     * and the delimiter. It is case-sensitive, and a value with no delimiter after it is left as
     * is.
     */
    private static final Pattern JSESSIONID_MASK_PATTERN = Pattern.compile("(jsessionid=)(.*?)([\"&;])");

    protected final MaskerProperties maskerProperties;

    BaseContentMasker(MaskerProperties maskerProperties) {
        this.maskerProperties = maskerProperties;
    }

    /**
     * Mask the content based on configuration
     * @param content
     * @return
     */
    @Override
    public String mask(String content) {

        if (contentIsNotMaskable(content)) {
            return content;
        }

        // The subclass masks by field name first. The session-id and card passes then run on its
        // output, so they catch values in fields that are not configured.
        String maskedContent = doMaskInternal(content);

        maskedContent = maskJsessionidIfPresent(maskedContent);

        // The card pass runs only when the creditCardNumbers flag is set; the session-id pass
        // always runs.
        if (maskerProperties.getMask().isCreditCardNumbers()) {
            maskedContent = maskCardNumbersIfStillPresent(maskedContent);
        }

        return maskedContent;
    }

    /**
     * Mask the content based on configuration
     *
     * @param content
     * @param messageType is messageType is request or response
     * @return
     */
    @Override
    public String mask(String content, MessageType messageType) {

        if (contentIsNotMaskable(content)) {
            return content;
        }

        // Same order as mask(String); messageType reaches only the subclass.
        String maskedContent = doMaskInternal(content, messageType);

        maskedContent = maskJsessionidIfPresent(maskedContent);

        if (maskerProperties.getMask().isCreditCardNumbers()) {
            maskedContent = maskCardNumbersIfStillPresent(maskedContent);
        }

        return maskedContent;
    }

    /**
     * Mask the content. This method should be implemented by subclass maskers
     * @param content content
     * @return content
     */
    protected abstract String doMaskInternal(String content);

    /**
     * Mask the content. This method should be implemented by subclass maskers
     * @param content
     * @param messageType
     * @return
     */
    protected abstract String doMaskInternal(String content, MessageType messageType);

    /**
     * check if content maskable
     *
     * @param content
     * @return
     */
    private boolean contentIsNotMaskable(String content) {
        // Null, empty or one-character content is returned unchanged and skips every pass,
        // including the card pass.
        return content == null || content.length() <= 1;
    }

    /**
     * mask Jsessionid
     *
     * @param content
     * @return
     */
    private String maskJsessionidIfPresent(String content) {

        if (content == null) {
            return null;
        }

        Matcher jsessionidMatcher = JSESSIONID_MASK_PATTERN.matcher(content);
        // For example "a;jsessionid=ABC1;b" becomes "a;jsessionid=########;b". The mask goes into
        // a replacement string, so it must not contain $ or \.
        content = jsessionidMatcher.replaceAll("$1" + MaskerConstants.STRING_MASK + "$3");

        return content;
    }

    /**
     * Mask credit card numbers if still present
     *
     * @param content
     * @return
     */
    private String maskCardNumbersIfStillPresent(String content) {

        if (content == null) {
            return null;
        }

        Matcher cardMatcher = CARD_MASK_PATTERN.matcher(content);
        content = cardMatcher.replaceAll(MaskerConstants.STRING_MASK);

        return content;
    }
}
