/*
 * Spring configuration that registers the audit entities and repositories and builds the
 * RestAuditFilter bean. It uses the injected Masker and two properties.
 */
package com.qualevel.psp.commons.auditing.persistence;

import com.qualevel.psp.commons.auditing.persistence.masker.Masker;

import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.autoconfigure.domain.EntityScan;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.ComponentScan;
import org.springframework.context.annotation.Configuration;
import org.springframework.data.jpa.repository.config.EnableJpaRepositories;

@Configuration
@ComponentScan
@EntityScan("com.qualevel.psp.commons.auditing.persistence.domain")
@EnableJpaRepositories("com.qualevel.psp.commons.auditing.persistence.repository")
public class RestAuditFilterConfiguration {
    /**
     * A single digit after "v" is required, e.g. "/v1/orders", "/admin/v2/users" and
     * "/alternatepayments/x/v1/pay" match, but "/v10/orders" does not.
     */
    public static final Pattern DEFAULT_ACCEPT_PATTERN = Pattern.compile("/((admin/)|(alternatepayments/.*/)|(alternatepayments/))?v\\d/.*");
    /**
     * The empty default counts as blank and selects DEFAULT_ACCEPT_PATTERN.
     */
    @Value("${rest.audit.acceptPattern:}")
    private String acceptPattern;

    private Masker masker;

    @Value("${rest.audit.restTxnLoggingEnabled:true}")
    private Boolean restTxnLoggingEnabled;

    @Autowired
    public RestAuditFilterConfiguration(Masker masker) {
        this.masker = masker;
    }

    @Bean
    public RestAuditFilter addRestAuditFilter() {
        // A custom pattern is compiled when the bean is created, so an invalid regex throws
        // PatternSyntaxException at startup.
        Pattern pattern = StringUtils.isBlank(acceptPattern) ? DEFAULT_ACCEPT_PATTERN : Pattern.compile(acceptPattern);
        return new RestAuditFilter(masker, pattern, restTxnLoggingEnabled);
    }
}
