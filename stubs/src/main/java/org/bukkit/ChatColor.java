// Stand-in of the Bukkit API, written for this project: legacy chat colour codes.
package org.bukkit;

import java.util.regex.Pattern;

public enum ChatColor {
    BLACK('0', false), DARK_BLUE('1', false), DARK_GREEN('2', false), DARK_AQUA('3', false),
    DARK_RED('4', false), DARK_PURPLE('5', false), GOLD('6', false), GRAY('7', false),
    DARK_GRAY('8', false), BLUE('9', false), GREEN('a', false), AQUA('b', false),
    RED('c', false), LIGHT_PURPLE('d', false), YELLOW('e', false), WHITE('f', false),
    MAGIC('k', true), BOLD('l', true), STRIKETHROUGH('m', true), UNDERLINE('n', true),
    ITALIC('o', true), RESET('r', false);

    public static final char COLOR_CHAR = '\u00A7';
    private static final Pattern STRIP = Pattern.compile("(?i)" + COLOR_CHAR + "[0-9A-FK-ORX]");
    private static final String CODES = "0123456789AaBbCcDdEeFfKkLlMmNnOoRrXx";

    private final char code;
    private final boolean format;

    ChatColor(char code, boolean format) {
        this.code = code;
        this.format = format;
    }

    public char getChar() {
        return code;
    }

    public boolean isFormat() {
        return format;
    }

    public boolean isColor() {
        return !format && this != RESET;
    }

    @Override
    public String toString() {
        return new String(new char[] {COLOR_CHAR, code});
    }

    public static ChatColor getByChar(char c) {
        char lower = Character.toLowerCase(c);
        for (ChatColor color : values()) {
            if (color.code == lower) {
                return color;
            }
        }
        return null;
    }

    /** Removes every colour and format code from the text; null gives null. */
    public static String stripColor(String input) {
        return input == null ? null : STRIP.matcher(input).replaceAll("");
    }

    /** Turns altColorChar followed by a code character into the section-sign form. */
    public static String translateAlternateColorCodes(char altColorChar, String text) {
        char[] chars = text.toCharArray();
        for (int i = 0; i < chars.length - 1; i++) {
            if (chars[i] == altColorChar && CODES.indexOf(chars[i + 1]) >= 0) {
                chars[i] = COLOR_CHAR;
                chars[i + 1] = Character.toLowerCase(chars[i + 1]);
            }
        }
        return new String(chars);
    }

    /** The colour and format codes that are in effect at the end of the text. */
    public static String getLastColors(String input) {
        StringBuilder result = new StringBuilder();
        for (int i = input.length() - 2; i >= 0; i--) {
            if (input.charAt(i) == COLOR_CHAR) {
                ChatColor color = getByChar(input.charAt(i + 1));
                if (color != null) {
                    result.insert(0, color);
                    if (color.isColor() || color == RESET) {
                        break;
                    }
                }
            }
        }
        return result.toString();
    }
}
