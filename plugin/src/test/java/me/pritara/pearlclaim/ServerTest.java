package me.pritara.pearlclaim;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Base64;
import java.util.Comparator;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

import standin.v1_19_4.StandInServer;

/**
 * Base of the job tests: boots the stand-in server with PearlClaim in a clean working folder before each test,
 * types lines into it as a player or the console would, and reads what comes back.
 */
public abstract class ServerTest {

    protected StandInServer server;

    @BeforeEach
    void bootServer() throws IOException {
        // Removes what earlier tests left behind; walking in reverse order deletes each file
        // before its folder.
        for (String path : new String[]{"plugins", "usercache.txt"}) {
            Path p = Path.of(path);
            if (Files.exists(p)) {
                try (Stream<Path> walk = Files.walk(p)) {
                    walk.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
                }
            }
        }
        // bStats' own setting switches the metrics client off, so nothing is sent.
        Files.createDirectories(Path.of("plugins/bStats"));
        // Written before the boot so that bStats reads it when the plug-in enables.
        Files.writeString(Path.of("plugins/bStats/config.yml"), "enabled: false\n");
        server = StandInServer.boot();
    }

    @AfterEach
    void stopServer() {
        // server is null when the boot in bootServer threw.
        if (server != null) server.shutdown();
    }

    /**
     * Stops the server (saving everything) and boots it again on the same folder; the start lines run
     * before the plug-ins enable (e.g. "plugin disable Vault"). Permissions and ops do not carry over.
     */
    protected void restart(String... startLines) {
        server.shutdown();
        server = StandInServer.boot(startLines);
    }

    /** Runs the lines one by one and gives all that was printed, one line each. */
    protected String run(String... lines) {
        // Output of all lines comes back joined; assertSaw searches it as one text.
        return String.join("\n", server.runAll(lines));
    }

    /**
     * A player who may create claims joins, picks his first saved claim and places it where he stands,
     * at x z of the world. It waits a second afterwards, so the placement prompt and the zero create
     * cooldown are gone before the next line.
     */
    protected String claim(String player, int x, int z) {
        // Slot 10 picks the first saved claim and sneaking confirms it; "wait 20" is the second in
        // 20 ticks.
        return run("perm " + player + " pearlclaim.use", "perm " + player + " pearlclaim.create",
                "perm " + player + " pearlclaim.limit.5", "join " + player, "as " + player + " move " + x + " 65 " + z,
                "as " + player + " /claim create", "as " + player + " click 10", "as " + player + " sneak", "wait 20");
    }

    /**
     * Stops the server, replaces text in one of its files (pairs of old and new text; a .j4l file is edited in its
     * decoded text), and boots it again on the same folder.
     */
    protected void editWhileStopped(String file, String... fromTo) throws IOException {
        server.shutdown();
        Path path = Path.of(file);
        // Only .j4l files are Base64-wrapped; others are edited as plain text.
        boolean wrapped = file.endsWith(".j4l");
        String text = wrapped ? decoded(path.toFile()) : Files.readString(path);
        for (int i = 0; i < fromTo.length; i += 2) {
            // Fails with the whole text when the old text is absent, so a stale pattern cannot
            // pass by changing nothing. Pairs apply in order and replace every match.
            assertTrue(text.contains(fromTo[i]), text);
            text = text.replace(fromTo[i], fromTo[i + 1]);
        }
        // Encoded back with the basic encoder, which writes no line breaks.
        Files.writeString(path, wrapped ? Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8)) : text);
        server = StandInServer.boot();
    }

    /** The decoded text (JSON) of a file PearlClaim wrote Base64-wrapped, e.g. a claim file. */
    protected static String decoded(File file) {
        try {
            // trim drops trailing whitespace, since the basic decoder rejects any character
            // outside the Base64 alphabet.
            return new String(Base64.getDecoder().decode(Files.readString(file.toPath()).trim()), StandardCharsets.UTF_8);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The claim files of a player (plugins/PearlClaim/claims/<uuid>/), none when there are none. */
    protected static File[] claimFiles(String player) {
        File[] files = new File("plugins/PearlClaim/claims/" + StandInServer.offlineUuid(player)).listFiles();
        // listFiles gives null when the player's folder does not exist.
        return files == null ? new File[0] : files;
    }

    /** The claim files of a player, each decoded to its JSON text, one after another; fails when there are none. */
    protected static String claimsOf(String player) {
        File[] files = claimFiles(player);
        assertTrue(files.length > 0, "no claim of " + player);
        return Arrays.stream(files).map(ServerTest::decoded).collect(Collectors.joining("\n"));
    }

    protected static void assertSaw(String out, String expected) {
        // The message is built only when the check fails.
        assertTrue(out.contains(expected), () -> "expected \"" + expected + "\" in:\n" + out);
    }

    protected static void assertNotSaw(String out, String unexpected) {
        assertFalse(out.contains(unexpected), () -> "unexpected \"" + unexpected + "\" in:\n" + out);
    }
}
