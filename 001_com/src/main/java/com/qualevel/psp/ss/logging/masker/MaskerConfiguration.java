package com.qualevel.psp.ss.logging.masker;

import java.util.List;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

@EnableConfigurationProperties(MaskerProperties.class)
public class MaskerConfiguration {


    @Bean
    JsonMasker auditingJsonMasker(final MaskerProperties maskerProperties) {
        return new JsonMasker(maskerProperties);
    }


    @Bean
    XmlMasker auditingXmlMasker(final MaskerProperties maskerProperties) {
        return new XmlMasker(maskerProperties);
    }

    @Bean
    FormMasker auditingFormMasker(final MaskerProperties maskerProperties) {
        return new FormMasker(maskerProperties);
    }

    @Bean
    TextMasker auditingTextMasker(final MaskerProperties maskerProperties) {
        return new TextMasker(maskerProperties);
    }

    @Bean
    HeaderMasker auditingHeaderMasker(final MaskerProperties maskerProperties) {
        return new HeaderMasker(maskerProperties);
    }

    /**
     * Spring injects every ContentMasker bean into this list, and MaskerImpl sorts it by order.
     */
    @Bean
    com.qualevel.psp.commons.auditing.persistence.masker.Masker auditingMasker(final List<ContentMasker> maskers,
                                                                            final HeaderMasker headerMasker) {
        return new MaskerImpl(maskers, headerMasker);
    }

}
