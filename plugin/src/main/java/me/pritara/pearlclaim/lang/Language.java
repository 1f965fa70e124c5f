package me.pritara.pearlclaim.lang;

/**
 * The languages the plugin's messages come in, each with its language file.
 */
public enum Language {

    /**
     * Adding a language needs a bundled file at this path, which loadLanguage copies out when
     * missing.
     */
    ENGLISH("lang/en.yml"),
    SPANISH("lang/es.yml");

    private final String file;

    Language(String file) {
        this.file = file;
    }

    /**
     * @return the path of the language file, inside the jar and under plugins/PearlClaim/.
     */
    public String getFile() {
        return file;
    }
}
