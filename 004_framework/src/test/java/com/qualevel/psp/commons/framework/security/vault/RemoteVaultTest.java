/*
 * A fake Vault server built on the JDK HttpServer, listening on a free port. It answers from a map
 * keyed by path and query, and only when the X-Vault-Token header matches. VaultAutoConfiguration
 * is run with vault.host and vault.token.runtime pointing at it. The test checks that the remote
 * handler is chosen and that secrets from the root path, from its listed children and from an
 * additional path are flattened into dotted property names.
 */
package com.qualevel.psp.commons.framework.security.vault;

import static org.assertj.core.api.Assertions.assertThat;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.boot.test.context.runner.ApplicationContextRunner;
import org.springframework.core.env.PropertySource;

class RemoteVaultTest {

    private static final String TOKEN = "test-token";

    /**
     * Keys have the form path, then "?list=true" for list requests. Trailing slashes are removed
     * before lookup, so "/jack/" with list=true is found under "/jack?list=true".
     */
    private final Map<String, String> answers = new HashMap<>();
    private HttpServer vault;

    @BeforeEach
    void startVault() throws IOException {
        // The root read gives user. Listing the root gives "db", whose read gives db.password.
        // Listing the additional mq path gives "rabbit", whose read gives mq.rabbit.user.
        answers.put("/v1/secret/application/jack", "{\"data\":{\"user\":\"jack\"}}");
        answers.put("/v1/secret/application/jack?list=true", "{\"data\":{\"keys\":[\"db\"]}}");
        answers.put("/v1/secret/application/jack/db", "{\"data\":{\"password\":\"s3cret\"}}");
        answers.put("/v1/secret/application/jack/mq?list=true", "{\"data\":{\"keys\":[\"rabbit\"]}}");
        answers.put("/v1/secret/application/jack/mq/rabbit", "{\"data\":{\"user\":\"bunny\"}}");
        // Port 0 lets the operating system pick a free port. The test reads that port back to
        // build vault.host.
        vault = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        vault.createContext("/", this::answer);
        vault.start();
    }

    @AfterEach
    void stopVault() {
        vault.stop(0);
    }

    @Test
    void remoteHandlerReadsRootAndChildPathsWhenHostAndTokenAreSet() {
        new ApplicationContextRunner()
                .withUserConfiguration(VaultAutoConfiguration.class)
                .withPropertyValues("spring.application.name=jack", "vault.additional.paths=mq",
                        "vault.host=http://localhost:" + vault.getAddress().getPort(), "vault.token.runtime=" + TOKEN)
                .run(context -> {
                    assertThat(context).getBean(VaultOperationsHandler.class).isInstanceOf(RemoteVaultOperationsHandler.class);
                    // Calls the locator directly against the context's environment and checks the
                    // single property source it returns.
                    PropertySource<?> secrets = context.getBean(VaultPropertySourceLocator.class).locate(context.getEnvironment());
                    assertThat(secrets.getProperty("user")).isEqualTo("jack");
                    assertThat(secrets.getProperty("db.password")).isEqualTo("s3cret");
                    assertThat(secrets.getProperty("mq.rabbit.user")).isEqualTo("bunny");
                });
    }

    private void answer(HttpExchange exchange) throws IOException {
        String query = exchange.getRequestURI().getQuery();
        // A list asks for the path with a trailing slash.
        String path = exchange.getRequestURI().getPath().replaceAll("/$", "");
        String answer = answers.get(path + (query == null ? "" : "?" + query));
        // A wrong or missing token gives 403 before any lookup. A known token with an unknown key
        // gives 404, and everything else gives 200.
        int status = !TOKEN.equals(exchange.getRequestHeaders().getFirst("X-Vault-Token")) ? 403 : answer == null ? 404 : 200;
        // Error answers carry a small JSON body with an empty errors array in place of the secret
        // data.
        byte[] body = (status == 200 ? answer : "{\"errors\":[]}").getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json");
        // The body's byte length is sent as the content length, so the client knows where the
        // response ends.
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
