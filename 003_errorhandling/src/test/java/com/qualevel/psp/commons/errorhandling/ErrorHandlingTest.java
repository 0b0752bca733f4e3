/*
 * Starts a small Spring Boot application with the error handling enabled, then drives it through
 * MockMvc. Its controller has endpoints that each fail in a different way, and a filter throws for
 * one path. Each test checks the HTTP status and error code that the failure should produce. The
 * shared check is expectError, which requires the X-Application-Error-Code header and the JSON
 * body's error.code to carry the same code, so header and body cannot drift apart unnoticed. Tests
 * can add further checks on the ResultActions it returns.
 */
package com.qualevel.psp.commons.errorhandling;

import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.qualevel.psp.commons.errorhandling.exceptions.BadRequestException;
import com.qualevel.psp.commons.errorhandling.exceptions.NotFoundException;
import com.qualevel.psp.commons.errorhandling.exceptions.UnauthorizedAccessException;
import com.qualevel.psp.commons.errorhandling.web.test.EnableOneplatformTestHeaders;
import com.netflix.hystrix.exception.HystrixRuntimeException;
import com.netflix.hystrix.exception.HystrixRuntimeException.FailureType;

import java.time.LocalDate;
import java.util.UUID;

import javax.servlet.Filter;
import javax.validation.Valid;
import javax.validation.constraints.Min;
import javax.validation.constraints.NotBlank;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.EnableAutoConfiguration;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Bean;
import org.springframework.context.annotation.Import;
import org.springframework.http.MediaType;
import org.springframework.security.access.AccessDeniedException;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.ResultActions;
import org.springframework.validation.annotation.Validated;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestHeader;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@SpringBootTest(classes = ErrorHandlingTest.TestApplication.class)
@AutoConfigureMockMvc
class ErrorHandlingTest {

    @Autowired
    private MockMvc mockMvc;

    @Test
    void oneplatformExceptionFromControllerKeepsStatusHeadersAndBody() throws Exception {
        mockMvc.perform(get("/oneplatform"))
                .andExpect(status().isBadRequest())
                .andExpect(header().string("X-Application-Error-Code", "5001"))
                .andExpect(header().string("X-Application-Error-Message", "Invalid currency"))
                .andExpect(header().string("X-Application-Error-Description", startsWith("The currency code is invalid")))
                .andExpect(jsonPath("$.error.code").value("5001"))
                .andExpect(jsonPath("$.error.message").value("Invalid currency"))
                .andExpect(jsonPath("$.error.details[0]").value("no such currency"))
                .andExpect(jsonPath("$.liveMode").doesNotExist());
    }

    @Test
    void anyOtherExceptionIsAnInternalError() throws Exception {
        // IllegalStateException has no specific mapping, so the test expects it to fall through to
        // the generic 500 answer with code 1000.
        expectError(mockMvc.perform(get("/unexpected")), 500, "1000");
    }

    @Test
    void exceptionThrownInAFilterIsAnsweredByTheServletFilter() throws Exception {
        // The filter throws before the request reaches any controller, so Spring MVC's handler
        // exception resolution never sees this exception. The test still expects the same 403 and
        // code 5270 as an access failure inside a controller, with a JSON content type.
        expectError(mockMvc.perform(get("/filtered")), 403, "5270")
                .andExpect(header().string("Content-Type", startsWith(MediaType.APPLICATION_JSON_VALUE)))
                .andExpect(jsonPath("$.error.message").value("Unauthorized access"));
    }

    @Test
    void liveModeFalseHeaderShowsInTheErrorBody() throws Exception {
        mockMvc.perform(get("/oneplatform").header("Live-Mode", "false"))
                .andExpect(jsonPath("$.liveMode").value(false));
    }

    @Test
    void unsupportedOrUnacceptableMediaTypes() throws Exception {
        // /body only consumes JSON, so a text/plain body is expected to give 415 with code 5272.
        // /json only produces JSON, so an XML-only Accept header is expected to give 406 with code
        // 5271.
        expectError(mockMvc.perform(post("/body").contentType(MediaType.TEXT_PLAIN).content("x")), 415, "5272");
        expectError(mockMvc.perform(get("/json").accept(MediaType.APPLICATION_XML)), 406, "5271");
    }

    @Test
    void unreadableBody() throws Exception {
        // "{" is malformed JSON and is expected to give the general 5023 code. The next two bodies
        // are well formed, but one field in each cannot be converted, so they get 5068 with a
        // field error. For "C", the message lists the enum's only two constants, A and B.
        expectError(postJson("/body", "{"), 400, "5023");
        expectError(postJson("/body", "{\"status\":\"C\"}"), 400, "5068")
                .andExpect(jsonPath("$.error.fieldErrors[0].field").value("status"))
                .andExpect(jsonPath("$.error.fieldErrors[0].error").value("invalid value 'C', valid values are [A, B]"));
        expectError(postJson("/body", "{\"id\":\"not-a-uuid\"}"), 400, "5068")
                .andExpect(jsonPath("$.error.fieldErrors[0].field").value("id"))
                .andExpect(jsonPath("$.error.fieldErrors[0].error").value("Invalid format for UUID not-a-uuid"));
    }

    @Test
    void invalidArgumentListsItsFieldErrors() throws Exception {
        // The blank name fails @NotBlank only because /valid has @Valid. The same body posted to
        // /body would not be validated.
        expectError(postJson("/valid", "{\"name\":\" \"}"), 400, "5068")
                .andExpect(jsonPath("$.error.fieldErrors[0].field").value("name"));
    }

    @Test
    void methodNotAllowed() throws Exception {
        // /oneplatform is mapped for GET only, so DELETE is expected to give 405 with code 5281,
        // and Spring's own message becomes the first detail.
        expectError(mockMvc.perform(delete("/oneplatform")), 405, "5281")
                .andExpect(jsonPath("$.error.details[0]").value("Request method 'DELETE' not supported"));
    }

    @Test
    void missingParameterOrHeader() throws Exception {
        // A missing required request parameter is reported as a field error named after the
        // parameter. A missing required header instead gets the separate code 5070.
        expectError(mockMvc.perform(get("/param")), 400, "5068")
                .andExpect(jsonPath("$.error.fieldErrors[0].field").value("count"))
                .andExpect(jsonPath("$.error.fieldErrors[0].error").value("Value is required."));
        expectError(mockMvc.perform(get("/header")), 400, "5070");
    }

    @Test
    void typeMismatchIsNotFoundForAnIllegalArgumentElseBadRequest() throws Exception {
        // "abc" cannot be converted to the UUID path variable, and the test expects 404 with code
        // 5269 for this. An unparseable LocalDate query parameter is expected to give 400 with
        // code 5023.
        expectError(mockMvc.perform(get("/items/abc")), 404, "5269");
        expectError(mockMvc.perform(get("/dates").param("on", "someday")), 400, "5023");
    }

    @Test
    void constraintViolationsBecomeFieldErrors() throws Exception {
        // count=0 breaks @Min(1). This is checked through method validation, which @Validated on
        // the controller turns on. The field name is the violation path: the method name, then the
        // parameter name.
        expectError(mockMvc.perform(get("/param").param("count", "0")), 400, "5068")
                .andExpect(jsonPath("$.error.fieldErrors[0].field").value("param.count"));
    }

    @Test
    void accessDeniedAndMissingRequestPart() throws Exception {
        // Spring Security's AccessDeniedException is expected to give the same 403 and code 5270
        // as the filter's UnauthorizedAccessException.
        expectError(mockMvc.perform(get("/denied")), 403, "5270");
        expectError(mockMvc.perform(multipart("/upload")), 400, "5068")
                .andExpect(jsonPath("$.error.details[0]").value("Required request part 'file' is not present"));
    }

    @Test
    void hystrixFailures() throws Exception {
        // The controller always attaches a NotFoundException as the cause. Only COMMAND_EXCEPTION
        // is expected to bring that cause out as 404 with code 5269. TIMEOUT gives 504,
        // SHORTCIRCUIT and REJECTED_THREAD_EXECUTION both give 503, and BAD_REQUEST_EXCEPTION
        // gives 500 despite having the same cause.
        expectError(mockMvc.perform(get("/hystrix/TIMEOUT")), 504, "1020");
        expectError(mockMvc.perform(get("/hystrix/SHORTCIRCUIT")), 503, "1010");
        expectError(mockMvc.perform(get("/hystrix/REJECTED_THREAD_EXECUTION")), 503, "1010");
        expectError(mockMvc.perform(get("/hystrix/COMMAND_EXCEPTION")), 404, "5269");
        expectError(mockMvc.perform(get("/hystrix/BAD_REQUEST_EXCEPTION")), 500, "1000");
    }

    private ResultActions postJson(String path, String body) throws Exception {
        return mockMvc.perform(post(path).contentType(MediaType.APPLICATION_JSON).content(body));
    }

    /**
     * Returns the actions so that callers can chain further jsonPath checks after the common
     * status and code checks.
     */
    private static ResultActions expectError(ResultActions actions, int status, String code) throws Exception {
        return actions.andExpect(status().is(status))
                .andExpect(header().string("X-Application-Error-Code", code))
                .andExpect(jsonPath("$.error.code").value(code));
    }

    @SpringBootConfiguration
    @EnableAutoConfiguration
    @EnableOneplatformErrorHandling
    @EnableOneplatformTestHeaders
    @Import(ThrowingController.class)
    static class TestApplication {

        @Bean
        Filter throwingFilter() {
            // Spring Boot registers a Filter bean for every request. This one throws only for
            // /filtered and passes every other request down the chain unchanged.
            return (request, response, chain) -> {
                if (((javax.servlet.http.HttpServletRequest) request).getRequestURI().equals("/filtered")) {
                    throw new UnauthorizedAccessException();
                }
                chain.doFilter(request, response);
            };
        }
    }

    /**
     * Has only two constants, so any other value in a JSON body, such as "C", fails to
     * deserialize.
     */
    enum Status { A, B }

    static class Body {
        public Status status;
        public UUID id;
        @NotBlank
        public String name;
    }

    @RestController
    @Validated
    static class ThrowingController {

        @GetMapping("/oneplatform")
        void oneplatform() {
            throw BadRequestException.builder().invalidCurrency().detail("no such currency").build();
        }

        @GetMapping("/unexpected")
        void unexpected() {
            throw new IllegalStateException("boom");
        }

        /**
         * Produces JSON only, so a request that accepts only XML cannot be served.
         */
        @GetMapping(value = "/json", produces = MediaType.APPLICATION_JSON_VALUE)
        String json() {
            return "{}";
        }

        @PostMapping(value = "/body", consumes = MediaType.APPLICATION_JSON_VALUE)
        void body(@RequestBody Body body) {
        }

        @PostMapping("/valid")
        void valid(@Valid @RequestBody Body body) {
        }

        @GetMapping("/param")
        void param(@RequestParam @Min(1) int count) {
        }

        @GetMapping("/header")
        void header(@RequestHeader("X-Id") String id) {
        }

        @GetMapping("/items/{id}")
        void item(@PathVariable UUID id) {
        }

        @GetMapping("/dates")
        void dates(@RequestParam LocalDate on) {
        }

        @GetMapping("/denied")
        void denied() {
            throw new AccessDeniedException("no");
        }

        @PostMapping("/upload")
        void upload(@RequestPart("file") MultipartFile file) {
        }

        @GetMapping("/hystrix/{failureType}")
        void hystrix(@PathVariable FailureType failureType) {
            throw new HystrixRuntimeException(failureType, null, "failed",
                    NotFoundException.builder().entityNotFound().build(), null);
        }
    }
}
