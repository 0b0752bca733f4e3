/*
 * Reporting contract, implemented by ReportingServiceImpl and injected into ReportingController.
 */
package com.qualevel.psp.apm.commons.admin.service;

public interface ReportingService {
}
