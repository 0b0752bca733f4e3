/*
 * Registers one masker per body format plus the header masker. All of them share the
 * MaskerProperties bound from the 'masker' prefix, and they are assembled into the single Masker
 * bean.
 */
package com.qualevel.psp.commons.auditing.persistence.masker;

import java.util.List;

import org.springframework.boot.context.properties.EnableConfigurationProperties;
import org.springframework.context.annotation.Bean;

@EnableConfigurationProperties(MaskerProperties.class)
public class MaskerConfiguration {

	@Bean
	JsonMasker auditingJsonMasker(MaskerProperties maskerProperties) {
		return new JsonMasker(maskerProperties);
	}

	@Bean
	XmlMasker auditingXmlMasker(MaskerProperties maskerProperties) {
		return new XmlMasker(maskerProperties);
	}

	@Bean
	FormMasker auditingFormMasker(MaskerProperties maskerProperties) {
		return new FormMasker(maskerProperties);
	}

	@Bean
	TextMasker auditingTextMasker(MaskerProperties maskerProperties) {
		return new TextMasker(maskerProperties);
	}

	@Bean
	HeaderMasker auditingHeaderMasker(MaskerProperties maskerProperties) {
		return new HeaderMasker(maskerProperties);
	}

	/**
	 * The list holds every ContentMasker bean in the context. MaskerImpl sorts it in place, so its
	 * order decides which masker claims an overlapping content type.
	 */
	@Bean
	Masker auditingMasker(List<ContentMasker> maskers, HeaderMasker headerMasker) {
		return new MaskerImpl(maskers, headerMasker);
	}
}
