package me.pritara.pearlclaim.world;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.storage.Holder;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.Bukkit;

/**
 * Holds every claim file found at startup until its world is available.
 */
public class UnloadedClaimHolder extends Holder<UnloadedClaim> {
    private final PearlClaim plugin;

    public UnloadedClaimHolder(PearlClaim plugin) {
        this.plugin = plugin;

        // Create the claims directory if it doesn't exist.
        try {
            // Relative path, so it is resolved against the server's working directory.
            File mainFolder = new File("plugins/PearlClaim/claims");
            if (!mainFolder.exists()) {
                mainFolder.mkdirs();
            }
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Error encountered while trying to generate the claims folder...\n" +
                            ExceptionUtils.getStackTrace(e));
        }

        //Load claims into the system
        Console.sendMessage(LogType.ANNOUNCE, "&6Attempting to load every claim in the server. This might take a while...");

        //Find all directories (owner) and files (claim) in the claims folder
        for (File folder : Objects.requireNonNull(new File("plugins/PearlClaim/claims").listFiles())) {
            File[] files = folder.listFiles();
            //Skip entries that are not directories
            if (files == null)
                continue;
            for (File claimFile : files) {
                String path = claimFile.getAbsolutePath();

                //Only valid claim files can be queued
                if (!path.endsWith(".claim"))
                    continue;

                //Sanitize the name of the claim to extract the ID
                String fileName = claimFile.getName().replace(".claim", "");

                UnloadedClaim unloadedClaim = new UnloadedClaim(
                        path,
                        folder.getName(),
                        fileName,
                        plugin
                );
                unloadedClaim.setHolder(this);
                // Each claim is held as soon as its file is read; it is only built later, by
                // attemptToLoad.
                hold(unloadedClaim, true);
            }
        }

        Console.sendMessage(LogType.ANNOUNCE, "&6All claims have been successfully loaded!");
    }

    /**
     * Loads every held claim whose world is now loaded and drops the ones that succeeded; failures
     * stay held for a later call.
     */
    public void attemptToLoad() {
        List<UnloadedClaim> claims = new ArrayList<>();
        getContents().forEach(unloadedClaim -> {
            // A claim whose file could not be parsed has a null world name and is skipped.
            if (unloadedClaim.getWorldName() != null && Bukkit.getWorld(unloadedClaim.getWorldName()) != null) {
                boolean successful = unloadedClaim.load(false);
                if (successful) {
                    claims.add(unloadedClaim);
                }
            }
        });
        // Removal happens after the loop so the list is not changed while forEach walks it.
        getContents().removeAll(claims);
    }
}
