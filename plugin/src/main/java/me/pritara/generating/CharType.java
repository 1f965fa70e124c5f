package me.pritara.generating;

import java.util.concurrent.ThreadLocalRandom;

/**
 * Kinds of characters that {@link Generator} can put into random text.
 */
public enum CharType {
    /**
     * An upper-case letter, A to Z.
     */
    A("ABCDEFGHIJKLMNOPQRSTUVWXYZ"),
    /**
     * A lower-case letter, a to z.
     */
    a("abcdefghijklmnopqrstuvwxyz"),
    /**
     * A digit, 0 to 9.
     */
    D("0123456789"),
    /**
     * A symbol. '&', '|', ':', ';' and path separators are left out, since the generated text ends
     * up in colour-coded strings, saved data and file names.
     */
    S("!#$%*+-=?@^_~");

    private final String characters;

    CharType(String characters) {
        this.characters = characters;
    }

    /**
     * Generates one random character of the given kind
     * @param type char type
     * @return random character
     */
    public static char generate(CharType type) {
        // nextInt(length) gives 0 to length - 1, so each character is equally likely; for D that
        // is index 0 to 9. ThreadLocalRandom avoids sharing one generator between threads.
        return type.characters.charAt(ThreadLocalRandom.current().nextInt(type.characters.length()));
    }
}
