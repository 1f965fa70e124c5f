/*
 * Maps the running server's implementation package to an ordered list of game version constants,
 * then compares the current version with a given one by declaration order. getVersion works out
 * the current constant again on every call. isAbove and isBelow both call it and return false when
 * no constant matches.
 */
package me.pritara.tools;

import org.bukkit.Bukkit;

public class ServerVersion {

    /**
     * Constants are declared oldest first, so ordinal order is version order, and new constants
     * must go in at their version's place for the comparisons to stay right. Several constants
     * share one package string, and getVersion can only ever return the first of each group.
     */
    public enum Version {
        V1_8_0("net.minecraft.server.v1_8_R1"),
        V1_8_1("net.minecraft.server.v1_8_R2"),
        V1_8_2("net.minecraft.server.v1_8_R3"),
        V1_8_3("net.minecraft.server.v1_8_R3"),
        V1_8_4("net.minecraft.server.v1_8_R3"),
        V1_8_5("net.minecraft.server.v1_8_R3"),
        V1_8_6("net.minecraft.server.v1_8_R3"),
        V1_8_7("net.minecraft.server.v1_8_R3"),
        V1_8_8("net.minecraft.server.v1_8_R3"),
        V1_9_0("net.minecraft.server.v1_9_R1"),
        V1_9_1("net.minecraft.server.v1_9_R2"),
        V1_9_2("net.minecraft.server.v1_9_R2"),
        V1_9_3("net.minecraft.server.v1_9_R2"),
        V1_9_4("net.minecraft.server.v1_9_R2"),
        V1_10_0("net.minecraft.server.v1_10_R1"),
        V1_10_1("net.minecraft.server.v1_10_R1"),
        V1_10_2("net.minecraft.server.v1_10_R2"),
        V1_11_0("net.minecraft.server.v1_11_R1"),
        V1_11_1("net.minecraft.server.v1_11_R1"),
        V1_11_2("net.minecraft.server.v1_11_R1"),
        V1_12_0("net.minecraft.server.v1_12_R1"),
        V1_12_1("net.minecraft.server.v1_12_R1"),
        V1_12_2("net.minecraft.server.v1_12_R1"),
        V1_13_0("net.minecraft.server.v1_13_R1"),
        V1_13_1("net.minecraft.server.v1_13_R2"),
        V1_13_2("net.minecraft.server.v1_13_R2"),
        V1_14_0("net.minecraft.server.v1_14_R1"),
        V1_14_1("net.minecraft.server.v1_14_R1"),
        V1_14_2("net.minecraft.server.v1_14_R1"),
        V1_14_3("net.minecraft.server.v1_14_R1"),
        V1_14_4("net.minecraft.server.v1_14_R1"),
        V1_15_0("net.minecraft.server.v1_15_R1"),
        V1_15_1("net.minecraft.server.v1_15_R2"),
        V1_15_2("net.minecraft.server.v1_15_R2"),
        V1_16_0("net.minecraft.server.v1_16_R1"),
        V1_16_1("net.minecraft.server.v1_16_R2"),
        V1_16_2("net.minecraft.server.v1_16_R2"),
        V1_16_3("net.minecraft.server.v1_16_R2"),
        V1_16_4("net.minecraft.server.v1_16_R2"),
        V1_17_0("net.minecraft.server.v1_17_R1"),
        V1_17_1("net.minecraft.server.v1_17_R2"),
        V1_17_2("net.minecraft.server.v1_17_R2"),
        V1_17_3("net.minecraft.server.v1_17_R2"),
        V1_18_0("net.minecraft.server.v1_18_R1"),
        V1_18_1("net.minecraft.server.v1_18_R2"),
        V1_18_2("net.minecraft.server.v1_18_R2"),
        V1_18_3("net.minecraft.server.v1_18_R2"),
        V1_18_4("net.minecraft.server.v1_18_R2"),
        V1_19_0("net.minecraft.server.v1_19_R1"),
        V1_19_1("net.minecraft.server.v1_19_R1"),
        V1_19_2("net.minecraft.server.v1_19_R1"),
        V1_19_3("net.minecraft.server.v1_19_R2"),
        V1_19_4("net.minecraft.server.v1_19_R2");

        /**
         * Full package name for this constant. getVersion compares only its final dot-separated
         * segment.
         */
        private final String versionString;

        Version(String versionString) {
            this.versionString = versionString;
        }

        public String getVersionString() {
            return versionString;
        }
    }

    /**
     * Takes the last segment of the server implementation's package name (e.g. v1_19_R2) and matches
     * it against the end of each constant's package string; of the constants sharing that string the
     * first is returned. Returns null when nothing matches, and callers must handle that.
     */
    public static Version getVersion() {
        // Asks Bukkit for the running server, so this can only be called once a server instance
        // exists.
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        String[] packageSplit = packageName.split("\\.");
        String versionString = packageSplit[packageSplit.length - 1];

        for (Version version : Version.values()) {
            // Because of the leading dot, only a whole final segment matches. A partial segment
            // such as "8_R3" would not match "net.minecraft.server.v1_8_R3".
            if (version.getVersionString().endsWith("." + versionString)) {
                return version;
            }
        }

        return null;
    }

    /**
     * True only when the current constant comes strictly later in declaration order than the
     * argument.
     */
    public static boolean isAbove(Version version) {
        Version currentVersion = getVersion();

        if (currentVersion == null) {
            return false;
        }

        // Because every server whose package ends in v1_19_R2 resolves to V1_19_3,
        // isAbove(V1_19_3) is false and isBelow(V1_19_4) is true on all of them.
        return currentVersion.ordinal() > version.ordinal();
    }

    /**
     * The reverse comparison of isAbove. Equal constants, or a server with no matching constant,
     * give false from both methods.
     */
    public static boolean isBelow(Version version) {
        Version currentVersion = getVersion();

        if (currentVersion == null) {
            return false;
        }

        return currentVersion.ordinal() < version.ordinal();
    }
}
