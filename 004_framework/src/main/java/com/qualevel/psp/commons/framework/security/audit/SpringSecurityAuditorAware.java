/*
 * Supplies the current auditor for Spring Data auditing; getCurrentAuditor returns the same fixed
 * name on every call, whatever the security context holds.
 */
package com.qualevel.psp.commons.framework.security.audit;

import java.util.Optional;

import org.springframework.data.domain.AuditorAware;
import org.springframework.stereotype.Component;

@Component
public class SpringSecurityAuditorAware implements AuditorAware<String> {

  static final String SYSTEM_ACCOUNT = "system";

  @Override
  public Optional<String> getCurrentAuditor() {
    return Optional.of("test");
  }
}
