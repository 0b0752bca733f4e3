/*
 * Boots the whole application on a random port and checks three things end to end: a signed PUT to
 * an audited path leaves a masked RestTxn, a call without a token gets the forbidden JSON error,
 * and the controller's masker follows the masker.mask.fields property. The two test properties set
 * the masked field to cardHolder and give the JWT verifier the key that signedToken signs with, so
 * all three tests rely on both.
 */
package com;

import static org.assertj.core.api.Assertions.assertThat;

import com.qualevel.psp.apm.commons.admin.web.rest.controller.ReportingController;
import com.qualevel.psp.commons.auditing.persistence.domain.RestTxn;
import com.qualevel.psp.commons.auditing.persistence.repository.RestTxnRepository;
import com.qualevel.psp.ss.logging.masker.Masker;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.boot.test.context.SpringBootTest.WebEnvironment;
import org.springframework.boot.test.web.client.TestRestTemplate;
import org.springframework.http.HttpEntity;
import org.springframework.http.HttpHeaders;
import org.springframework.http.HttpMethod;
import org.springframework.http.HttpStatus;
import org.springframework.http.MediaType;
import org.springframework.http.ResponseEntity;
import org.springframework.security.jwt.JwtHelper;
import org.springframework.security.jwt.crypto.sign.MacSigner;
import org.springframework.test.util.ReflectionTestUtils;

@SpringBootTest(webEnvironment = WebEnvironment.RANDOM_PORT, properties = {"masker.mask.fields=cardHolder", "security.oauth2.resource.jwt.key-value=test-key"})
class AtlasApmInteracApplicationTest {

    @Autowired
    private TestRestTemplate restTemplate;

    @Autowired
    private RestTxnRepository restTxnRepository;

    @Autowired
    private ReportingController reportingController;

    @Test
    void requestWithATokenToAnAuditedPathLeavesAMaskedRestTxn() {
        // A fresh id keeps this test's RestTxn apart from any other row, because the lookup below
        // goes by resource id and method.
        String paymentId = UUID.randomUUID().toString();
        HttpHeaders headers = new HttpHeaders();
        headers.setBearerAuth(signedToken());
        headers.setContentType(MediaType.APPLICATION_JSON);

        // The response itself is not checked; only the audit row it leaves behind matters here.
        restTemplate.exchange("/v1/payments/" + paymentId, HttpMethod.PUT,
                new HttpEntity<>("{\"cardHolder\":\"Jane\",\"cardNumber\":\"4111111111111111\"}", headers), String.class);

        RestTxn restTxn = restTxnRepository.findOneByResourceIdAndHttpMethod(paymentId, "PUT");
        // cardNumber comes out masked too, although only cardHolder is in masker.mask.fields, and
        // both values get the same eight-character mask.
        assertThat(restTxn.getRequestDocument()).isEqualTo("{\"cardHolder\":\"########\",\"cardNumber\":\"########\"}");
        // The type code is the path segment before the id: payments for /v1/payments/{id}.
        assertThat(restTxn.getResourceTypeCode()).isEqualTo("payments");
    }

    @Test
    void requestWithoutATokenGetsTheForbiddenJsonError() {
        ResponseEntity<String> response = restTemplate.getForEntity("/v1/payments", String.class);

        assertThat(response.getStatusCode()).isEqualTo(HttpStatus.FORBIDDEN);
        // The error code appears twice, in this header and in the body below, with the same value.
        assertThat(response.getHeaders().getFirst("X-Application-Error-Code")).isEqualTo("5270");
        assertThat(response.getBody()).isEqualTo("{\"error\":{\"code\":\"5270\",\"message\":\"Unauthorized access\"}}");
    }

    @Test
    void reportingControllerReceivesTheLoggingMasker() {
        // The masker is read from the controller's private field to show that the bean it received
        // follows the test properties.
        Masker masker = (Masker) ReflectionTestUtils.getField(reportingController, "masker");

        assertThat(masker.maskContent("application/json", "{\"cardHolder\":\"Jane\",\"city\":\"Laval\"}"))
                .isEqualTo("{\"cardHolder\":\"########\",\"city\":\"Laval\"}");
        // Every text node inside cardHolder is masked, first and last alike, not just a direct
        // text child.
        assertThat(masker.maskContent("application/xml", "<a><cardHolder><first>Jane</first><last>Doe</last></cardHolder></a>"))
                .isEqualTo("<a><cardHolder><first>########</first><last>########</last></cardHolder></a>");
        // Form values are masked with x's rather than #, and the lone percent in 5% is left as it
        // is.
        assertThat(masker.maskContent("application/x-www-form-urlencoded", "cardHolder=Jane&rate=5%"))
                .isEqualTo("cardHolder=xxxxxxxx&rate=5%");
    }

    private static String signedToken() {
        // The exp claim is in epoch seconds and set one hour ahead, so the token stays valid for
        // the whole test.
        long expiry = System.currentTimeMillis() / 1000 + 3600;
        // The token is HMAC-signed with test-key, which must match
        // security.oauth2.resource.jwt.key-value above for the request to be accepted.
        return JwtHelper.encode("{\"user_name\":\"alice\",\"exp\":" + expiry + "}", new MacSigner("test-key")).getEncoded();
    }
}
