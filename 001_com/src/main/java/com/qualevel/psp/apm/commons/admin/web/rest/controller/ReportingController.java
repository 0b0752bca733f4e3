/*
 * Declares a JSON REST controller mapped under the reporting path, which receives the reporting
 * service and a masker through its constructor.
 */
package com.qualevel.psp.apm.commons.admin.web.rest.controller;

import com.qualevel.psp.apm.commons.admin.service.ReportingService;
import com.qualevel.psp.ss.logging.masker.Masker;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.http.MediaType;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@RequestMapping(value = "reporting", produces = MediaType.APPLICATION_JSON_VALUE)
public class ReportingController {

    /**
     * Masker sends bodies and headers to content-specific maskers; MaskerConfiguration supplies
     * the implementation shown here.
     */
    private ReportingService reportingService;
    private Masker masker;

    @Autowired(required = false)
    public ReportingController(ReportingService reportingService, Masker masker) {
        this.reportingService = reportingService;
        this.masker = masker;
    }


}
