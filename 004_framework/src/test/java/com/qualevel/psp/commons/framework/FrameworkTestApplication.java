/*
 * Application under test that enables the error handling and UTC support on top of
 * auto-configuration. It imports a controller for the web, security and date tests, and a service
 * whose calls run through the metrics aspect. The nested Lenient and Strict classes let the tests
 * compare how the shared ObjectMapper treats unknown JSON properties.
 */
package com.qualevel.psp.commons.framework;

import com.qualevel.psp.commons.errorhandling.EnableOneplatformErrorHandling;
import com.qualevel.psp.commons.framework.security.authentication.OneplatformUser;
import com.qualevel.psp.commons.framework.servicemetrics.MetricsEmitter;
import com.qualevel.psp.commons.framework.utc.EnableOneplatformUtc;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.context.annotation.Import;
import org.springframework.security.core.annotation.AuthenticationPrincipal;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * A service that just includes the framework module, as a service does.
 */
@SpringBootConfiguration
@EnableAutoConfiguration
@EnableOneplatformErrorHandling
@EnableOneplatformUtc
@Import({FrameworkTestApplication.UserController.class, FrameworkTestApplication.MeteredService.class})
class FrameworkTestApplication {

    @RestController
    static class UserController {

        @GetMapping("/v1/me")
        OneplatformUser me(@AuthenticationPrincipal OneplatformUser user) {
            return user;
        }

        /**
         * One handler serves both an admin path and an open path, so the test can show that
         * neither needs a token.
         */
        @GetMapping({"/admin/ping", "/open/ping"})
        String ping() {
            return "pong";
        }

        @GetMapping("/open/date")
        Map<String, DateTime> date() {
            // A non-UTC offset is used on purpose, so that the written date shows whether the
            // value was converted to UTC first.
            return Map.of("at", new DateTime(2026, 12, 17, 2, 0, DateTimeZone.forOffsetHours(5)));
        }
    }

    static class MeteredService {
        /**
         * Records which method bodies actually ran, in order. The test compares this list with the
         * calls it made through the proxy.
         */
        private final List<String> calls = new ArrayList<>();

        public List<String> calls() {
            return calls;
        }

        @MetricsEmitter("metered")
        public String metered() {
            calls.add("metered");
            return "metered ran";
        }

        @MetricsEmitter("failing")
        public String failing() {
            throw new IllegalStateException("failing ran");
        }

        /**
         * Marked ignore = true, yet the test expects the body to run and its value to come back
         * unchanged.
         */
        @MetricsEmitter(value = "ignored", ignore = true)
        public int ignored() {
            calls.add("ignored");
            return 42;
        }
    }

    static class Lenient {
        public String name;
    }

    // Turns unknown-property failure back on for this class only, against the mapper's lenient
    // default.
    @JsonIgnoreProperties(ignoreUnknown = false)
    static class Strict {
        public String name;
    }
}
