/*
 * Serves a version number from a JDK HttpServer on a free local port, points the plugin at it
 * through the pearlclaim.updateUrl system property and restarts so the start-up check reads it.
 * The served value lives in an AtomicReference, so changing it between restarts switches the
 * outcome from outdated to up to date; the finally block puts the property back and stops the
 * server.
 */
package me.pritara.pearlclaim;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicReference;

import com.sun.net.httpserver.HttpServer;

import org.junit.jupiter.api.Test;

/**
 * The update check asks a version server (here a small one on this machine) at start and tells the console
 * and joining admins whether PearlClaim is up to date.
 */
class UpdateCheckTest extends ServerTest {

    @Test
    void tellsConsoleAndAdminsOfNewerVersion() throws IOException {
        AtomicReference<String> version = new AtomicReference<>("1.2.0");
        // Port 0 lets the system choose a free port, read back when the URL is built.
        HttpServer versions = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        versions.createContext("/", exchange -> {
            // Only the query resource=107989 gets the version and anything else gets "?"; the URL
            // set below ends in ?resource=, so the plugin must append that id.
            byte[] body = (exchange.getRequestURI().getQuery().equals("resource=107989") ? version.get() : "?")
                    .getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        versions.start();
        String before = System.getProperty("pearlclaim.updateUrl");
        System.setProperty("pearlclaim.updateUrl", "http://127.0.0.1:" + versions.getAddress().getPort() + "/?resource=");
        try {
            restart();
            String out = run("wait 5");
            assertSaw(out, "We have detected version 1.0.0 installed, while the latest update available is version 1.2.0.");
            out = run("op Admin", "join Admin", "join Bob", "wait 25");
            assertSaw(out, "[Admin] [PearlClaim] Your version of pearlclaim 1.0.0 is outdated. Please update to the latest version 1.2.0");
            // Bob is not op, so the outdated notice reaches admins only.
            assertNotSaw(out, "[Bob]");

            version.set("1.0.0");
            restart();
            assertSaw(run("wait 5"), "[console] [PearlClaim] No updated found online... You're up to date!");
            assertNotSaw(run("op Admin", "join Admin", "wait 25"), "outdated");
        } finally {
            System.setProperty("pearlclaim.updateUrl", before);
            versions.stop(0);
        }
    }
}
