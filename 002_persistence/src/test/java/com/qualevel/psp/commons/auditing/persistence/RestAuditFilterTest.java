/*
 * Drives the audit filter through MockMvc against the test controller and reads back what it
 * stored. Each test expects a known number of RestTxn rows, so the repository is emptied before
 * each one. onlyRestTxn asserts that exactly one row exists and returns it.
 */
package com.qualevel.psp.commons.auditing.persistence;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.qualevel.psp.commons.auditing.persistence.domain.RestTxn;
import com.qualevel.psp.commons.auditing.persistence.masker.Masker;
import com.qualevel.psp.commons.auditing.persistence.repository.RestTxnRepository;

import java.util.UUID;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockFilterChain;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(classes = AuditTestApplication.class)
@AutoConfigureMockMvc
class RestAuditFilterTest {

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private RestTxnRepository restTxnRepository;

    @Autowired
    private Masker masker;

    @BeforeEach
    void clearAudit() {
        restTxnRepository.deleteAll();
    }

    @Test
    void auditedPostIsStoredMasked() throws Exception {
        // The request carries the simulator, live-mode, error-emulation and forwarded-for headers
        // so each mapped column can be checked.
        mockMvc.perform(post("/v1/payments")
                .contentType(MediaType.APPLICATION_JSON)
                .content("{\"secret\":\"s3cret\",\"card\":\"4111111111111111\",\"amount\":10}")
                .header("Live-Mode", "false")
                .header("Simulator", "EXTERNAL")
                .header("Emulate-Error-Code", "5068")
                .header("X-FORWARDED-FOR", "203.0.113.7, 198.51.100.1"))
                .andExpect(status().isBadRequest())
                .andExpect(content().json("{\"secret\":\"abc\",\"card\":\"5500000000000004\"}"));

        RestTxn restTxn = onlyRestTxn();
        // amount stays 10, while secret and card are masked in the stored request.
        assertThat(restTxn.getRequestDocument()).isEqualTo("{\"secret\":\"########\",\"card\":\"########\",\"amount\":10}");
        assertThat(restTxn.getResponseDocument()).isEqualTo("{\"secret\":\"########\",\"card\":\"########\",\"status\":\"FAILED\"}");
        assertThat(restTxn.getHttpStatusCode()).isEqualTo(400);
        // Only that a time was measured is checked, not its value.
        assertThat(restTxn.getExecutionTime()).isNotNull().isNotNegative();
        assertThat(restTxn.getRequestDate()).isNotNull();
        // The error headers of the response end up in the RestTxnError row.
        assertThat(restTxn.getRestTxnError().getCode()).isEqualTo("5068");
        assertThat(restTxn.getRestTxnError().getMessage()).isEqualTo("Field error(s)");
        assertThat(restTxn.getRestTxnError().getDescription()).isEqualTo("A field is invalid.");
        assertThat(restTxn.getLiveMode()).isFalse();
        assertThat(restTxn.getSimulatorMode()).isEqualTo("EXTERNAL");
        assertThat(restTxn.getEmulateErrorCode()).isEqualTo("5068");
        // Only the first forwarded address is kept.
        assertThat(restTxn.getIpAddress()).isEqualTo("203.0.113.7");
        assertThat(restTxn.getHttpMethod()).isEqualTo("POST");
        assertThat(restTxn.getRequestUrl()).isEqualTo("http://localhost/v1/payments");
        // A POST to the collection has no id in its path, so the resource id falls back to the
        // transaction id.
        assertThat(restTxn.getResourceId()).isEqualTo(restTxn.getId().toString());
        assertThat(restTxn.getResourceTypeCode()).isEqualTo("payments");
    }

    @Test
    void multipartUploadIsAuditedWithoutItsBytes() throws Exception {
        mockMvc.perform(post("/v1/payments")
                .contentType("multipart/form-data; boundary=xyz")
                .content("--xyz\r\nContent-Disposition: form-data; name=\"file\"; filename=\"a.txt\"\r\n\r\nhello\r\n--xyz--\r\n"))
                .andExpect(status().isBadRequest());

        // The multipart call is still audited as one row, but none of its body text is kept.
        assertThat(onlyRestTxn().getRequestDocument()).isNullOrEmpty();
    }

    @Test
    void callsOutsideThePatternFormsAndDisabledLoggingAreNotAudited() throws Exception {
        // This path is outside the accepted pattern, so the call is not audited.
        mockMvc.perform(post("/other/payments").contentType(MediaType.APPLICATION_JSON).content("{}"));
        // A form-encoded body sent to an audited path is not audited either.
        mockMvc.perform(post("/v1/payments").contentType(MediaType.APPLICATION_FORM_URLENCODED).content("a=b"));

        // Built by hand with auditing turned off; its repository is set by reflection because the
        // constructor does not take it.
        RestAuditFilter disabledFilter = new RestAuditFilter(masker, RestAuditFilterConfiguration.DEFAULT_ACCEPT_PATTERN, false);
        ReflectionTestUtils.setField(disabledFilter, "restTxnRepository", restTxnRepository);
        MockFilterChain chain = new MockFilterChain();
        disabledFilter.doFilter(new MockHttpServletRequest("GET", "/v1/payments"), new MockHttpServletResponse(), chain);

        // A non-null request shows that the disabled filter still passed the call down the chain.
        assertThat(chain.getRequest()).isNotNull();
        // A count of zero covers all three calls above.
        assertThat(restTxnRepository.count()).isZero();
    }

    @Test
    void resourceIdAndTypeOfSingleAndListReads() throws Exception {
        UUID paymentId = UUID.randomUUID();
        assertResource("/v1/payments/" + paymentId, paymentId.toString());
        // A non-UUID segment is taken as the id just the same.
        assertResource("/v1/payments/42", "42");

        mockMvc.perform(get("/v1/payments"));
        RestTxn listRead = onlyRestTxn();
        assertThat(listRead.getResourceId()).isEqualTo(listRead.getId().toString());
        assertThat(listRead.getResourceTypeCode()).isEqualTo("payments");
        // No Live-Mode header was sent, and the row records true.
        assertThat(listRead.getLiveMode()).isTrue();
    }

    private void assertResource(String path, String resourceId) throws Exception {
        mockMvc.perform(get(path));
        RestTxn restTxn = onlyRestTxn();
        assertThat(restTxn.getResourceId()).isEqualTo(resourceId);
        assertThat(restTxn.getResourceTypeCode()).isEqualTo("payments");
        // Clearing the rows here keeps the next onlyRestTxn count at one.
        restTxnRepository.deleteAll();
    }

    private RestTxn onlyRestTxn() {
        assertThat(restTxnRepository.count()).isEqualTo(1);
        return restTxnRepository.findAll().iterator().next();
    }
}
