package me.pritara.pearlclaim.console;

import me.pritara.visuals.Text;

import org.bukkit.Bukkit;

/**
 * Writes the plugin's messages to the server console, each behind the prefix of its LogType.
 */
public class Console {

    /**
     * Sends a message to the server console. '&' colour codes in the message are translated.
     *
     * @param type    the kind of message, which gives its prefix.
     * @param message the text to send.
     */
    public static void sendMessage(LogType type, String message) {
        // The prefix is joined to the message before translation, so '&' codes in both are
        // converted in one pass.
        Bukkit.getConsoleSender().sendMessage(Text.toChatColor(type.getPrefix() + message));
    }
}
