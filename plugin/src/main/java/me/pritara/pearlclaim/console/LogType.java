package me.pritara.pearlclaim.console;

/**
 * The kinds of console message, each with the prefix Console puts before the text.
 */
public enum LogType {

    ERROR("&8[&bPearl&eClaim&8] &c[ERROR] "),
    WARNING("&8[&bPearl&eClaim&8] &6[WARNING] "),
    ANNOUNCE("&8[&bPearl&eClaim&8] &a"),
    /**
     * NONE ends in '&r', which resets colour and style, so the message starts in the default
     * formatting.
     */
    NONE("&8[&bPearl&eClaim&8] &r");

    private final String prefix;

    LogType(String prefix) {
        this.prefix = prefix;
    }

    /**
     * @return the prefix, with '&' colour codes.
     */
    public String getPrefix() {
        return prefix;
    }
}
