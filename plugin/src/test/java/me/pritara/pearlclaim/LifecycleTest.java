package me.pritara.pearlclaim;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Objects;

import org.junit.jupiter.api.Test;

/**
 * J1, J2: enabling with Vault, and a restart that finds the claims again.
 */
class LifecycleTest extends ServerTest {

    @Test
    void enablesAndKeepsClaimsOverRestart() {
        assertTrue(String.join("\n", server.getBootOutput()).contains("Plugin loaded successfully!"));
        assertSaw(claim("Alice", 0, 0), "[Alice] Claim created!");
        restart();
        File[] claims = new File("plugins/PearlClaim/claims").listFiles();
        assertEquals(1, Objects.requireNonNull(claims).length);
        assertSaw(run("join Alice", "as Alice /claim flags"), "[Alice] opens");
    }
}
