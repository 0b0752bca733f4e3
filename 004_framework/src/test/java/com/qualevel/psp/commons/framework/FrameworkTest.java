/*
 * Starts FrameworkTestApplication with MockMvc and checks several areas: bearer-token
 * authentication, the error answer for a missing token, open paths, Vault secrets read from a
 * local file, database-backed properties, the metrics aspect, Jackson settings and Joda date
 * output. The database properties come from an in-memory H2 table. The static @BeforeAll creates
 * and fills that table before the Spring context is created, which matters because the context
 * reads it at startup. Tests that change rows restore them, so other tests, in any order, still
 * see the original values.
 */
package com.qualevel.psp.commons.framework;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.assertj.core.api.Assertions.entry;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.header;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.exc.UnrecognizedPropertyException;

import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.Base64;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.springframework.aop.support.AopUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.WebApplicationType;
import org.springframework.boot.builder.SpringApplicationBuilder;
import org.springframework.boot.test.autoconfigure.web.servlet.AutoConfigureMockMvc;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.cloud.context.refresh.ContextRefresher;
import org.springframework.context.ConfigurableApplicationContext;
import org.springframework.core.env.ConfigurableEnvironment;
import org.springframework.core.env.MapPropertySource;
import org.springframework.security.jwt.JwtHelper;
import org.springframework.security.jwt.crypto.sign.MacSigner;
import org.springframework.test.web.servlet.MockMvc;

@SpringBootTest(classes = FrameworkTestApplication.class)
@AutoConfigureMockMvc
class FrameworkTest {

    /**
     * DB_CLOSE_DELAY=-1 keeps the in-memory database alive between connections. Without it, the
     * table would vanish as soon as each sql() call closed its connection.
     */
    private static final String DB_URL = "jdbc:h2:mem:dbprops;MODE=Oracle;DB_CLOSE_DELAY=-1";

    @Autowired
    private MockMvc mockMvc;

    @Autowired
    private ConfigurableEnvironment environment;

    @Autowired
    private ContextRefresher contextRefresher;

    @Autowired
    private FrameworkTestApplication.MeteredService meteredService;

    @Autowired
    private ObjectMapper objectMapper;

    @BeforeAll
    static void createPropertyTable() throws SQLException {
        sql("CREATE TABLE alx_module_properties (modty_cde VARCHAR2(20), modpt_name VARCHAR2(50), value VARCHAR2(50),"
                + " active_ind CHAR(1), location VARCHAR2(20))",
                "INSERT INTO alx_module_properties VALUES ('INTERAC', 'greeting', 'hello', 'Y', NULL)",
                "INSERT INTO alx_module_properties VALUES ('CORE', 'timeout', '10', 'Y', NULL)",
                "INSERT INTO alx_module_properties VALUES ('CORE', 'timeout', '30', 'Y', 'DC1')",
                "INSERT INTO alx_module_properties VALUES ('INTERAC', 'elsewhere', 'x', 'Y', 'DC2')",
                "INSERT INTO alx_module_properties VALUES ('INTERAC', 'retired', 'x', 'N', NULL)",
                "INSERT INTO alx_module_properties VALUES ('OTHER', 'greeting', 'x', 'Y', NULL)");
    }

    @Test
    void signedBearerTokenReachesAProtectedEndpointAsAOneplatformUser() throws Exception {
        // JWT exp is in epoch seconds, hence the division by 1000. The token is valid for one hour
        // from now.
        long expiry = System.currentTimeMillis() / 1000 + 3600;
        // Each claim of the signed token should come back through the principal's JSON: user_name
        // as username, sub as id, iss as issuer, and exp as a string expirationTime.
        mockMvc.perform(get("/v1/me").header("Authorization", "Bearer " + signedToken(expiry)))
                .andExpect(status().isOk())
                .andExpect(jsonPath("$.username").value("alice"))
                .andExpect(jsonPath("$.id").value("user-1"))
                .andExpect(jsonPath("$.issuer").value("test-issuer"))
                .andExpect(jsonPath("$.expirationTime").value(String.valueOf(expiry)))
                .andExpect(jsonPath("$.brand").value("acme"))
                .andExpect(jsonPath("$.authorities[0].authority").value("ROLE_MERCHANT"));
    }

    @Test
    void expiredUnsignedOrMissingTokensAreRefused() throws Exception {
        // An expiry 1000 seconds after the epoch is long past, so the token is refused with 401.
        mockMvc.perform(get("/v1/me").header("Authorization", "Bearer " + signedToken(1000)))
                .andExpect(status().isUnauthorized());
        String claims = signedToken(System.currentTimeMillis() / 1000 + 3600).split("\\.")[1];
        // Reuses the claims segment of a valid token, but with an alg "none" header and an empty
        // signature. This unsigned token must also be refused with 401.
        mockMvc.perform(get("/v1/me").header("Authorization", "Bearer " + base64Url("{\"alg\":\"none\"}") + "." + claims + "."))
                .andExpect(status().isUnauthorized());
        // With no Authorization header at all, the answer is 403 through the error handling, with
        // code 5270, rather than 401.
        mockMvc.perform(get("/v1/me"))
                .andExpect(status().isForbidden())
                .andExpect(header().string("X-Application-Error-Code", "5270"))
                .andExpect(jsonPath("$.error.code").value("5270"));
    }

    @Test
    void adminAndPermittedPathsNeedNoToken() throws Exception {
        mockMvc.perform(get("/admin/ping")).andExpect(content().string("pong"));
        mockMvc.perform(get("/open/ping")).andExpect(content().string("pong"));
    }

    @Test
    void vaultSecretsFromTheLocalFileBecomeProperties() {
        assertThat(environment.getProperty("greeting")).isEqualTo("hello from vault");
        assertThat(environment.getProperty("mq.user")).isEqualTo("rabbit");
        // Reads the key from the bootstrap Vault property source by name, which shows that the
        // secret came in during bootstrap.
        assertThat(environment.getPropertySources().get("bootstrapProperties-vault").getProperty("db.password"))
                .isEqualTo("s3cret");
    }

    @Test
    void databasePropertiesLoadAtStartAndReloadOnRefresh() throws SQLException {
        // Keys are the module name in lower case, a dot, then the property name. For example, the
        // row INTERAC, greeting becomes interac.greeting.
        MapPropertySource dbProperties = (MapPropertySource) environment.getPropertySources().get("dbProperties");
        assertThat(dbProperties.getSource()).containsOnlyKeys("interac.greeting", "core.timeout");
        assertThat(environment.getProperty("interac.greeting")).isEqualTo("hello");
        assertThat(environment.getProperty("core.timeout")).isEqualTo("30");

        sql("UPDATE alx_module_properties SET value = 'hi' WHERE modpt_name = 'greeting'");
        // refresh() returns the keys whose values changed. After the UPDATE, that includes
        // interac.greeting, and the environment then serves the new value.
        assertThat(contextRefresher.refresh()).contains("interac.greeting");
        assertThat(environment.getProperty("interac.greeting")).isEqualTo("hi");
        // Puts the original value back so that later tests still read 'hello'.
        sql("UPDATE alx_module_properties SET value = 'hello' WHERE modpt_name = 'greeting'");

        // With nullAsValidEntry=false, rows with a NULL location no longer count. Only the DC1
        // timeout row is left, so the source holds just core.timeout=30.
        try (ConfigurableApplicationContext context = startWith("dbprops.settings.nullAsValidEntry=false")) {
            assertThat(((MapPropertySource) context.getEnvironment().getPropertySources().get("dbProperties"))
                    .getSource()).containsOnly(entry("core.timeout", "30"));
        }
    }

    @Test
    void providerClassesThatAreMissingLoadNothingAndOthersStopTheStart() {
        // A provider class that cannot be found leaves the property source empty but lets the
        // context start. A class that exists but is not a DatabasePropertyProvider, here String,
        // stops the start with the quoted message.
        try (ConfigurableApplicationContext context = startWith("dbprops.settings.datasource.providerClass=com.example.NoSuchProvider")) {
            assertThat(((MapPropertySource) context.getEnvironment().getPropertySources().get("dbProperties"))
                    .getSource()).isEmpty();
        }
        assertThatThrownBy(() -> startWith("dbprops.settings.datasource.providerClass=" + String.class.getName()))
                .hasMessageContaining("does not implement the DatabasePropertyProvider interface");
    }

    @Test
    void metricsEmitterMethodsRunThroughTheAspect() {
        // The bean must be a proxy for the @MetricsEmitter aspect to run around its methods.
        assertThat(AopUtils.isAopProxy(meteredService)).isTrue();
        assertThat(meteredService.metered()).isEqualTo("metered ran");
        assertThat(meteredService.ignored()).isEqualTo(42);
        // The aspect lets the method's exception through with the same type and message.
        assertThatThrownBy(meteredService::failing).isInstanceOf(IllegalStateException.class).hasMessage("failing ran");
        // Only method bodies that reached calls.add are listed. failing throws before recording
        // anything, and ignored still runs its body although it is marked ignore.
        assertThat(meteredService.calls()).containsExactly("metered", "ignored");
    }

    @Test
    void unknownJsonPropertiesAreIgnoredUnlessTheClassSaysOtherwise() throws Exception {
        String json = "{\"name\":\"a\",\"unknown\":1}";
        // The same JSON with an unknown property passes for a class without annotations but fails
        // for one that sets ignoreUnknown=false. So the application's mapper ignores unknown
        // properties by default, and a class can still opt out.
        assertThat(objectMapper.readValue(json, FrameworkTestApplication.Lenient.class).name).isEqualTo("a");
        assertThatThrownBy(() -> objectMapper.readValue(json, FrameworkTestApplication.Strict.class))
                .isInstanceOf(UnrecognizedPropertyException.class);
    }

    @Test
    void jodaDateTimesAreWrittenAsTheirUtcDate() throws Exception {
        // The controller's time is 02:00 at UTC+5, which is 21:00 UTC on the day before. The test
        // expects that UTC calendar date, written without a time.
        mockMvc.perform(get("/open/date")).andExpect(jsonPath("$.at").value("2026-12-16"));
    }

    private static ConfigurableApplicationContext startWith(String property) {
        // Starts a separate non-web context from a bare Object source with one extra property.
        // Callers close it with try-with-resources so that it does not outlive the test.
        return new SpringApplicationBuilder(Object.class).web(WebApplicationType.NONE).properties(property).run();
    }

    private static String signedToken(long expiry) {
        String claims = "{\"user_name\":\"alice\",\"sub\":\"user-1\",\"iss\":\"test-issuer\",\"exp\":" + expiry
                + ",\"authorities\":[\"ROLE_MERCHANT\"],\"brand\":\"acme\"}";
        // MacSigner signs with HMAC. The application has to verify with the same key, or even the
        // valid-token test fails with 401.
        return JwtHelper.encode(claims, new MacSigner("test-key")).getEncoded();
    }

    private static String base64Url(String json) {
        // JWT segments use base64url without padding, so a hand-built header segment must be
        // encoded the same way to be parsed at all.
        return Base64.getUrlEncoder().withoutPadding().encodeToString(json.getBytes(StandardCharsets.UTF_8));
    }

    private static void sql(String... statements) throws SQLException {
        // Opens a new connection per call and runs the statements in order. Any failing statement
        // throws and skips the rest.
        try (Connection connection = DriverManager.getConnection(DB_URL, "sa", "");
             Statement statement = connection.createStatement()) {
            for (String sql : statements) {
                statement.execute(sql);
            }
        }
    }
}
