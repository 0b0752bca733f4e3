package com.qualevel.psp.ss.logging.masker;

import com.qualevel.psp.commons.auditing.persistence.masker.MessageType;

import java.util.List;
import java.util.Map;

import org.springframework.core.annotation.AnnotationAwareOrderComparator;

/**
 * A {@link Masker} that sorts the given {@link ContentMasker}s
 * choosing which one to use matching the Content-Type supplied.
 */
class MaskerImpl implements Masker {
    private final List<ContentMasker> maskers;
    private final HeaderMasker headerMasker;

    MaskerImpl(List<ContentMasker> maskers, final HeaderMasker headerMasker) {
        // Sorts the injected list in place by getOrder, so JsonMasker comes before FormMasker.
        AnnotationAwareOrderComparator.sort(maskers);
        this.maskers = maskers;
        this.headerMasker = headerMasker;
    }

    /**
     * Try each Masker in order of its {@link AnnotationAwareOrderComparator} and return the masked body
     *
     * @param contentType
     * @param content
     * @return
     */
    public String maskContent(String contentType, String content) {
        // The first masker that matches wins; later ones are never tried, even if its output is
        // unchanged.
        for (ContentMasker masker : maskers) {
            if (masker.supports(contentType)) {
                return masker.mask(content);
            }
        }

        // With no matching masker, or a null content type, the content is returned unmasked, and
        // the card and session-id passes do not run either.
        return content;
    }

    /**
     * Try each Masker in order of its {@link AnnotationAwareOrderComparator} and return the masked body
     *
     * @param contentType
     * @param content
     * @return masked content
     */
    public String maskContent(String contentType, String content, MessageType messageType) {
        for (ContentMasker masker : maskers) {
            if (masker.supports(contentType)) {
                return masker.mask(content, messageType);
            }
        }
        return content;
    }

    /**
     * mask headers
     *
     * @param headers
     * @return
     */
    public Map<String, List<String>> maskHeaders(Map<String, List<String>> headers) {
        // Headers skip the card and session-id passes; only name-based masking applies.
        return headerMasker.mask(headers);
    }

}
