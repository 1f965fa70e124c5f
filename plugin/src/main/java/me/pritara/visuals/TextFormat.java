/*
 * Rewrites a string by applying search-and-replace pairs in argument order.
 */
package me.pritara.visuals;

public class TextFormat {

    public static String replaceStrings(String input, String... replacements) {
        // Arguments must alternate search and replacement, so an odd count has no partner for its
        // last search string.
        if (replacements.length % 2 != 0) {
            throw new IllegalArgumentException("Odd number of replacement strings provided");
        }

        for (int i = 0; i < replacements.length; i += 2) {
            String searchString = replacements[i];
            String replacementString = replacements[i + 1];
            // Later pairs see earlier results: with ("a","b","b","c"), "a" becomes "c".
            input = input.replace(searchString, replacementString);
        }

        return input;
    }
}
