/*
 * Checks the masker bean from the test context against JSON, XML, form, plain-text and header
 * inputs. In these cases secret is a masked field, and internal and debug are excluded depending
 * on the message type.
 */
package com.qualevel.psp.commons.auditing.persistence;

import static org.assertj.core.api.Assertions.assertThat;

import com.qualevel.psp.commons.auditing.persistence.masker.Masker;
import com.qualevel.psp.commons.auditing.persistence.masker.MessageType;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;

@SpringBootTest(classes = AuditTestApplication.class)
class MaskerTest {

    private static final String JSON = "application/json";
    private static final String XML = "application/xml";

    @Autowired
    private Masker masker;

    @Test
    void jsonMasksSubtreesExcludesByMessageTypeAndRefusesUnparseableBodies() {
        // Every leaf under secret is masked according to its type: strings become ######## and the
        // number 3 becomes 9999, while ok, outside secret, is untouched.
        assertThat(masker.maskContent(JSON, "{\"secret\":{\"pin\":\"12\",\"tries\":[3]},\"ok\":true}"))
                .isEqualTo("{\"secret\":{\"pin\":\"########\",\"tries\":[9999]},\"ok\":true}");
        // internal is dropped only from requests, and debug only from responses.
        assertThat(masker.maskContent(JSON, "{\"internal\":1,\"debug\":2}", MessageType.REQUEST)).isEqualTo("{\"debug\":2}");
        assertThat(masker.maskContent(JSON, "{\"internal\":1,\"debug\":2}", MessageType.RESPONSE)).isEqualTo("{\"internal\":1}");
        // Unparseable JSON is replaced as a whole instead of being stored raw.
        assertThat(masker.maskContent(JSON, "{not json")).isEqualTo("(Could not parse body)");
        // A one-character body is returned as it is, before any parsing.
        assertThat(masker.maskContent(JSON, "1")).isEqualTo("1");
    }

    @Test
    void xmlMasksElementsAndAttributesAndDropsExcludedElements() {
        // Both the element and the attribute named secret are masked, the other attribute stays,
        // and internal is removed from the request.
        assertThat(masker.maskContent(XML, "<a><secret>x</secret><b secret=\"y\" c=\"z\">t</b><internal>q</internal></a>",
                MessageType.REQUEST))
                .isEqualTo("<a><secret>########</secret><b secret=\"########\" c=\"z\">t</b></a>");
        // Mixed content counts too: the loose text 3 inside secret is masked along with its child
        // elements.
        assertThat(masker.maskContent(XML, "<a><secret><p>1</p><q>2</q>3</secret><b>4</b></a>"))
                .isEqualTo("<a><secret><p>########</p><q>########</q>########</secret><b>4</b></a>");
    }

    @Test
    void formTextAndSessionIds() {
        // Form values are decoded, so a%20b is stored as a b.
        assertThat(masker.maskContent("application/x-www-form-urlencoded", "secret=abc&name=a%20b"))
                .isEqualTo("secret=xxxxxxxx&name=a b");
        // An invalid escape such as a trailing % is kept as it is instead of failing the decode.
        assertThat(masker.maskContent("application/x-www-form-urlencoded", "secret=abc&rate=5%"))
                .isEqualTo("secret=xxxxxxxx&rate=5%");
        // In plain text the run 12345 becomes ### while the single digit 9 stays; the session id
        // value is masked, keeping jsessionid= and the closing ;.
        assertThat(masker.maskContent("text/plain", "Ref 12345 at 9;jsessionid=ABC;"))
                .isEqualTo("Ref ### at 9;jsessionid=########;");
    }

    @Test
    void headersKeepTheAuthorizationScheme() {
        Map<String, List<String>> headers = new HashMap<>();
        headers.put("Authorization", Arrays.asList("Bearer abc.def", "token"));
        headers.put("Cookie", Collections.singletonList("s=1"));
        headers.put("Accept", Collections.singletonList("*/*"));

        Map<String, List<String>> masked = masker.maskHeaders(headers);

        // The Bearer scheme is kept and only the credential is masked; a value with no scheme is
        // masked whole.
        assertThat(masked.get("Authorization")).containsExactly("Bearer xxxxxxxx", "xxxxxxxx");
        assertThat(masked.get("Cookie")).containsExactly("xxxxxxxx");
        assertThat(masked.get("Accept")).containsExactly("*/*");
    }

    @Test
    void jsonMaskerWinsAnOverlappingContentType() {
        // The same digits that text/plain would mask are left alone here, which shows the JSON
        // masker handled text/json.
        assertThat(masker.maskContent("text/json", "{\"n\":12345}")).isEqualTo("{\"n\":12345}");
    }
}
