/*
 * Finds which server implementation version is running by taking the last segment of the server
 * class's package and matching it against the Version constants, then compares versions by their
 * declaration order. getVersion is recomputed on every call, and isAbove and isBelow both return
 * false when the tag matches no constant.
 */
package me.pritara.tools;

import org.bukkit.Bukkit;

public class ServerVersion {

    /**
     * Constants are declared oldest to newest, so ordinal order is version order; adding a
     * constant out of place changes isAbove and isBelow.
     */
    public enum Version {
        V1_7_R4("net.minecraft.server.v1_7_R4"),
        V1_8_R3("net.minecraft.server.v1_8_R3"),
        V1_9_R2("net.minecraft.server.v1_9_R2"),
        V1_10_R1("net.minecraft.server.v1_10_R1"),
        V1_11_R1("net.minecraft.server.v1_11_R1"),
        V1_12_R1("net.minecraft.server.v1_12_R1"),
        V1_13_R2("net.minecraft.server.v1_13_R2"),
        V1_14_R1("net.minecraft.server.v1_14_R1"),
        V1_15_R1("net.minecraft.server.v1_15_R1"),
        V1_16_R3("net.minecraft.server.v1_16_R3"),
        V1_17_R1("net.minecraft.server.v1_17_R1"),
        V1_18_R1("net.minecraft.server.v1_18_R1"),
        V1_19_R1("net.minecraft.server.v1_19_R1"),
        V1_19_R2("net.minecraft.server.v1_19_R2"),
        V1_19_R3("net.minecraft.server.v1_19_R3");

        private final String versionString;

        Version(String versionString) {
            this.versionString = versionString;
        }

        public String getVersionString() {
            return versionString;
        }
    }

    // The last segment of the server implementation's package is the version tag, e.g. "v1_19_R3".
    public static Version getVersion() {
        String packageName = Bukkit.getServer().getClass().getPackage().getName();
        String[] packageSplit = packageName.split("\\.");
        String versionString = packageSplit[packageSplit.length - 1];
        for (Version version : Version.values()) {
            // The comparison ignores case because the package tag starts with a lowercase v while
            // constant names are uppercase.
            if (version.name().equalsIgnoreCase(versionString)) {
                return version;
            }
        }
        // Callers must handle null for any tag not listed here.
        return null;
    }

    public static boolean isAbove(Version version) {
        Version currentVersion = getVersion();

        if(currentVersion == null) {
            return false;
        }

        // Strict comparison: the running version is neither above nor below itself.
        return currentVersion.ordinal() > version.ordinal();
    }

    public static boolean isBelow(Version version) {
        Version currentVersion = getVersion();

        if(currentVersion == null) {
            return false;
        }

        return currentVersion.ordinal() < version.ordinal();
    }
}
