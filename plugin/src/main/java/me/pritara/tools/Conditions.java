package me.pritara.tools;

/**
 * Checks on text typed by players or read from files.
 */
public class Conditions {

    /**
     * Checks if the text is a whole number that fits an int
     * @param text text to check, may be null
     * @return true when Integer.parseInt accepts it, false otherwise and for null
     */
    public static boolean isInteger(String text) {
        if (text == null) return false;
        try {
            // Surrounding spaces make parseInt fail, so " 5" is rejected. A leading + or - is
            // accepted.
            Integer.parseInt(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * Checks if the text is a number
     * @param text text to check, may be null
     * @return true when Double.parseDouble accepts it, false otherwise and for null
     */
    public static boolean isDouble(String text) {
        if (text == null) return false;
        try {
            // parseDouble trims whitespace and accepts forms such as "1e3", "NaN" and "Infinity".
            Double.parseDouble(text);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }
}
