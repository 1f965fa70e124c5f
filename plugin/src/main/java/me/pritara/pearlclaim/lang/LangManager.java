package me.pritara.pearlclaim.lang;

import me.pritara.pearlclaim.PearlClaim;
import me.pritara.pearlclaim.claim.Claim;
import me.pritara.pearlclaim.console.Console;
import me.pritara.pearlclaim.console.LogType;
import me.pritara.pearlclaim.utils.Placeholders;
import me.pritara.visuals.Text;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.bukkit.entity.Player;
import org.simpleyaml.configuration.file.YamlFile;

/**
 * Holds the language file the configuration names (plugins/PearlClaim/lang/en.yml or es.yml,
 * copied from the jar when missing) and gives its phrases.
 */
public class LangManager {

    private final PearlClaim plugin;
    private final Placeholders placeholders;
    /**
     * Not final because each reload replaces it with a new YamlFile.
     */
    private YamlFile languageFile;

    /**
     * Loads the language file and makes the Placeholders that fill the phrases.
     *
     * @param plugin   the plugin instance.
     * @param language the language to load.
     */
    public LangManager(PearlClaim plugin, Language language) {
        this.plugin = plugin;
        this.placeholders = new Placeholders(plugin);
        loadLanguage(language);
    }

    /**
     * Copies the bundled file when it is missing, so a server owner's edits are kept. A failure is
     * logged, and every phrase then reads as "".
     */
    private void loadLanguage(Language language) {
        // The path is relative to the server's working directory, while saveResource writes into
        // the plugin's data folder. The check and the copy only meet when that folder is
        // plugins/PearlClaim there.
        languageFile = new YamlFile("plugins/PearlClaim/" + language.getFile());
        try {
            if (!languageFile.exists()) {
                plugin.saveResource(language.getFile(), false);
            }
            // The file is replaced before loading, so a failed reload keeps no old phrases and
            // every lookup reads "".
            languageFile.load();
        } catch (Exception e) {
            Console.sendMessage(LogType.ERROR, "Error encountered while trying to load the language file " + language.getFile() + "...\n" + ExceptionUtils.getStackTrace(e));
        }
    }

    /**
     * Loads the language that the configuration names now.
     */
    public void reloadLanguage() {
        // The language is read from the configuration at call time, so the configuration must be
        // reloaded first for a language change to apply.
        loadLanguage(plugin.getConfiguration().language);
    }

    /**
     * Gives a phrase with its placeholders filled for the claim and the player, and its colours
     * applied.
     *
     * @param phrase the phrase.
     * @param claim  the claim the placeholders describe, or null.
     * @param player the player PlaceholderAPI fills placeholders for, or null.
     * @return the text, "" when the language file lacks the phrase.
     */
    public String getPhrase(Phrase phrase, Claim claim, Player player) {
        return placeholders.localPlaceholder(getText(phrase), claim, player);
    }

    /**
     * Gives a phrase with its colours applied and no placeholders filled.
     *
     * @param phrase the phrase.
     * @return the text, "" when the language file lacks the phrase.
     */
    public String getPhrase(Phrase phrase) {
        return Text.toChatColor(getText(phrase));
    }

    /**
     * A missing key becomes "", so the placeholder and colour steps never receive null.
     */
    private String getText(Phrase phrase) {
        String text = languageFile.getString(phrase.getKey());
        return text == null ? "" : text;
    }

    /**
     * @return the loaded language file.
     */
    public YamlFile getLanguageFile() {
        return languageFile;
    }
}
