/*
 * Gives the persistence tests a minimal Spring Boot context with auditing switched on and one
 * controller whose fixed answers feed the audit filter.
 */
package com.qualevel.psp.commons.auditing.persistence;

import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RestController;

@SpringBootConfiguration
@EnableAutoConfiguration
@EnableOneplatformAuditing
@Import(AuditTestApplication.PaymentsController.class)
class AuditTestApplication {

    @RestController
    static class PaymentsController {

        /**
         * Always answers 400 with all three error headers and a JSON body holding secret and card
         * values, so tests can check response masking and the stored RestTxnError; /other/payments
         * serves calls outside the audited pattern.
         */
        @PostMapping({"/v1/payments", "/other/payments"})
        ResponseEntity<String> create() {
            return ResponseEntity.status(HttpStatus.BAD_REQUEST)
                    .header(RestAuditFilter.HEADER_X_APPLICATION_ERROR_CODE, "5068")
                    .header(RestAuditFilter.HEADER_X_APPLICATION_ERROR_MESSAGE, "Field error(s)")
                    .header(RestAuditFilter.HEADER_X_APPLICATION_ERROR_DESCRIPTION, "A field is invalid.")
                    .contentType(MediaType.APPLICATION_JSON)
                    .body("{\"secret\":\"abc\",\"card\":\"5500000000000004\",\"status\":\"FAILED\"}");
        }

        /**
         * Serves single-item and list reads so the tests can check how the resource id and type
         * are taken from the path.
         */
        @GetMapping({"/v1/payments", "/v1/payments/{id}", "/other/payments"})
        String read() {
            return "{}";
        }
    }
}
