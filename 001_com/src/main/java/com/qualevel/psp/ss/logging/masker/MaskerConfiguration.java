/*
 * Registers the four content maskers and the header masker, all sharing the bound
 * MaskerProperties, and combines them into the single Masker bean.
 */
package com.qualevel.psp.ss.logging.masker;

import java.util.List;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Configuration;

@Configuration
@EnableConfigurationProperties(MaskerProperties.class)
public class MaskerConfiguration {


    @Bean
    JsonMasker loggingJsonMasker(final MaskerProperties maskerProperties) {
        return new JsonMasker(maskerProperties);
    }


    @Bean
    XmlMasker loggingXmlMasker(final MaskerProperties maskerProperties) {
        return new XmlMasker(maskerProperties);
    }

    @Bean
    FormMasker loggingFormMasker(final MaskerProperties maskerProperties) {
        return new FormMasker(maskerProperties);
    }

    @Bean
    TextMasker loggingTextMasker(final MaskerProperties maskerProperties) {
        return new TextMasker(maskerProperties);
    }

    @Bean
    HeaderMasker loggingHeaderMasker(final MaskerProperties maskerProperties) {
        return new HeaderMasker(maskerProperties);
    }

    /**
     * Spring injects every ContentMasker bean as this list; MaskerImpl sorts it by order, so
     * JsonMasker is tried before FormMasker.
     */
    @Bean
    Masker loggingMasker(final List<ContentMasker> maskers, final HeaderMasker headerMasker) {
        return new MaskerImpl(maskers, headerMasker);
    }

}
