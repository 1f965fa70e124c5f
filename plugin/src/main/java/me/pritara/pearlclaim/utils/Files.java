/*
 * Holds the YAML files that define the plugin's menus and loads all of them when constructed. Each
 * loader first writes the bundled copy from the plugin jar if the file is missing, then reads it.
 * An error is logged to the console and swallowed, so construction always finishes, and the
 * getters still return the file object even if it could not be read. Callers share the same
 * YamlFile instances through the getters.
 */
package me.pritara.pearlclaim.utils;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.simpleyaml.configuration.file.YamlFile;

public class Files {

    /**
     * Each path here must name the same file as the resource path that its loader passes to
     * saveResource. Otherwise the bundled copy of a missing file would be written somewhere other
     * than the place it is loaded from.
     */
    private final YamlFile savedClaimsFile = new YamlFile("plugins/PearlClaim/guis/savedClaimsGUI.yml");
    private final YamlFile claimGUI = new YamlFile("plugins/PearlClaim/guis/claimGUI.yml");
    private final YamlFile claimStorageGUI = new YamlFile("plugins/PearlClaim/guis/claimStorageGUI.yml");
    private final YamlFile flagsGUIFile = new YamlFile("plugins/PearlClaim/guis/flagsGUI.yml");
    private final YamlFile roleGUIFile = new YamlFile("plugins/PearlClaim/guis/roleGUI.yml");
    private final YamlFile membersGUIFile = new YamlFile("plugins/PearlClaim/guis/membersGUI.yml");
    private final YamlFile upgradeGUIFile = new YamlFile("plugins/PearlClaim/guis/upgradeGUI.yml");
    private final YamlFile claimsListGUIFile = new YamlFile("plugins/PearlClaim/guis/claimListGUI.yml");
    private final PearlClaim plugin;

    /**
     * plugin is assigned before the loaders run because each of them calls plugin.saveResource.
     * The loaders are independent, so one file that fails to load does not stop the others.
     */
    public Files(PearlClaim plugin) {
        this.plugin = plugin;
        loadSavedClaimsFile();
        loadClaimGUIFile();
        loadClaimStorageGUIFile();
        loadFlagsGUIFile();
        loadRoleGUIFile();
        loadMembersGUIFile();
        loadUpgradeGUIFile();
        loadClaimListGUI();
    }

    private void loadClaimListGUI() {
        try {
            // saveResource runs only when the file is missing, so its replace flag never
            // overwrites a file that already exists, and edits to that file are kept.
            if (!claimsListGUIFile.exists()) {
                plugin.saveResource("guis/claimListGUI.yml", true);
            }
            claimsListGUIFile.load();
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Error encountered while trying to load the claimListGUI file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    private void loadUpgradeGUIFile() {
        try {
            if (!upgradeGUIFile.exists()) {
                plugin.saveResource("guis/upgradeGUI.yml", true);
            }
            upgradeGUIFile.load();
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Error encountered while trying to load the upgradeGUI file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    private void loadMembersGUIFile() {
        try {
            if (!membersGUIFile.exists()) {
                plugin.saveResource("guis/membersGUI.yml", true);
            }
            membersGUIFile.load();
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Error encountered while trying to load the membersGUI file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }


    private void loadRoleGUIFile() {
        try {
            if (!roleGUIFile.exists()) {
                plugin.saveResource("guis/roleGUI.yml", true);
            }
            roleGUIFile.load();
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Error encountered while trying to load the roleGUI file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Being public, this can be called again after construction to re-read flagsGUI.yml into the
     * same YamlFile, restoring the bundled copy first if the file was deleted.
     */
    public void loadFlagsGUIFile() {
        try {
            if (!flagsGUIFile.exists()) {
                plugin.saveResource("guis/flagsGUI.yml", true);
            }
            flagsGUIFile.load();
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Error encountered while trying to load the flagsGUI file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    private void loadClaimStorageGUIFile() {
        try {
            if (!claimStorageGUI.exists()) {
                plugin.saveResource("guis/claimStorageGUI.yml", true);
            }
            claimStorageGUI.load();
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Error encountered while trying to load the ClaimStorageGUI file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    private void loadClaimGUIFile() {
        try {
            if (!claimGUI.exists()) {
                plugin.saveResource("guis/claimGUI.yml", true);
            }
            claimGUI.load();
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Error encountered while trying to load the claimGUI file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Also public; calling it again re-reads savedClaimsGUI.yml and restores the bundled copy
     * first if the file was deleted.
     */
    public void loadSavedClaimsFile() {
        try {
            if (!savedClaimsFile.exists()) {
                plugin.saveResource("guis/savedClaimsGUI.yml", true);
            }
            savedClaimsFile.load();
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Error encountered while trying to load the savedClaimsGUI file...\n" + ExceptionUtils.getStackTrace(e));
        }
    }


    /**
     * Each getter returns the shared final instance, so a change made through one caller is seen
     * by every other caller.
     */
    public YamlFile getSavedClaimsFile() {
        return savedClaimsFile;
    }

    public YamlFile getClaimGUIFile() {
        return claimGUI;
    }

    public YamlFile getClaimStorageGUIFile() {
        return claimStorageGUI;
    }

    public YamlFile getFlagsGUIFile() {
        return flagsGUIFile;
    }

    public YamlFile getRoleGUIFile() {
        return roleGUIFile;
    }

    public YamlFile getMembersGUIFile() {
        return membersGUIFile;
    }

    public YamlFile getUpgradeGUIFile() {
        return upgradeGUIFile;
    }

    public YamlFile getClaimsListGUIFile() {
        return claimsListGUIFile;
    }

}
