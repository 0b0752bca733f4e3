/*
 * Registers the Spring service bean that ReportingController receives as its ReportingService.
 */
package com.qualevel.psp.apm.commons.admin.service;

import org.springframework.stereotype.Service;

@Service
public class ReportingServiceImpl implements ReportingService {
}
