package me.pritara.serializers;

import java.nio.charset.StandardCharsets;

/**
 * Base64 for text: the data files hold their JSON as Base64 of its UTF-8 bytes.
 */
public class Base64 {

    /**
     * Encodes text
     * @param text text to encode
     * @return Base64 of the text's UTF-8 bytes, on one line
     */
    public static String encode(String text) {
        // The class name shadows java.util.Base64, hence the fully qualified calls. The basic
        // encoder adds no line breaks.
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Decodes text made by {@link #encode(String)}
     * @param encoded Base64 text; line breaks and spaces around it are ignored
     * @return the decoded text, "" for ""
     * @throws IllegalArgumentException when the text is not valid Base64
     */
    public static String decode(String encoded) {
        // Files edited by hand may end with a line break, so whitespace is dropped first.
        String clean = encoded.replaceAll("\\s", "");
        // The basic decoder rejects any character outside the Base64 alphabet, which is why
        // whitespace is removed first.
        return new String(java.util.Base64.getDecoder().decode(clean), StandardCharsets.UTF_8);
    }
}
