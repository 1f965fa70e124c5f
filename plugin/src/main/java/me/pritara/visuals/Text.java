/*
 * Turns chat text written with custom markup into Minecraft color codes through the BungeeCord
 * ChatColor API. toChatColor runs three passes in a fixed order: gradient spans of the form
 * {#RRGGBB>}text{#RRGGBB<} become one hex color per character, then <#RRGGBB> tags become single
 * hex colors, then '&' codes are translated. Inside a gradient, formatting tags are stripped and
 * re-emitted after every character's color code. stripColor and nativeColor pass text straight to
 * ChatColor.
 */
package me.pritara.visuals;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.md_5.bungee.api.ChatColor;

public class Text {

    /**
     * Group 1 is the start color, group 2 the text and group 3 the end color; the lazy group ends
     * the span at the first closing marker, and because '.' skips line breaks a span cannot cross
     * lines.
     */
    private static final Pattern GRADIENT_PATTERN = Pattern.compile("\\{#([A-Fa-f0-9]{6})>\\}(.+?)\\{#([A-Fa-f0-9]{6})<\\}");
    private static final Pattern HEX_PATTERN = Pattern.compile("<#([A-Fa-f0-9]{6})>");

    public static String toChatColor(String text) {
        String formatted = applyGradients(text);
        formatted = applyHexColors(formatted);

        return ChatColor.translateAlternateColorCodes('&', formatted);
    }

    private static String applyHexColors(String formatted) {
        Matcher matcher = HEX_PATTERN.matcher(formatted);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            String hex = "#" + matcher.group(1);
            matcher.appendReplacement(sb, ChatColor.of(hex).toString());
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    List<String> tags = Arrays.asList("<bold>", "<italic>", "<underline>", "<strikethrough>", "<obfuscated>");

    private static String applyGradients(String text) {
        Matcher matcher = GRADIENT_PATTERN.matcher(text);
        StringBuffer sb = new StringBuffer();

        while (matcher.find()) {
            String startColor = matcher.group(1);
            String endColor = matcher.group(3);
            String gradientText = matcher.group(2);

            // Strip formatting tags from the text and remember them, so they can be reapplied per character
            List<String> tags = new ArrayList<>();
            // Each pass removes every occurrence of one tag and records it once, repeating until
            // none remain, so a tag anywhere in the span applies to all of its characters;
            // matching here is case-sensitive.
            while (true) {
                if (gradientText.contains("<bold>")) {
                    gradientText = gradientText.replace("<bold>", "");
                    tags.add("<bold>");
                } else if (gradientText.contains("<italic>")) {
                    gradientText = gradientText.replace("<italic>", "");
                    tags.add("<italic>");
                } else if (gradientText.contains("<underline>")) {
                    gradientText = gradientText.replace("<underline>", "");
                    tags.add("<underline>");
                } else if (gradientText.contains("<strikethrough>")) {
                    gradientText = gradientText.replace("<strikethrough>", "");
                    tags.add("<strikethrough>");
                } else if (gradientText.contains("<obfuscated>")) {
                    gradientText = gradientText.replace("<obfuscated>", "");
                    tags.add("<obfuscated>");
                } else {
                    break;
                }
            }

            int length = gradientText.length();
            StringBuilder gradientBuilder = new StringBuilder(length);

            for (int i = 0; i < length; i++) {
                // Progress spreads evenly from 0 to 1, so for five characters i=0..4 gives 0,
                // 0.25, 0.5, 0.75 and 1, and the ends get the exact start and end colors; a single
                // character uses the start color and avoids dividing by zero.
                float progress = length > 1 ? (float) i / (length - 1) : 0f;
                int color = interpolateColors(hexToRGB(startColor), hexToRGB(endColor), progress);
                char c = gradientText.charAt(i);
                // Formatting codes go after the color because a Minecraft color code clears any
                // formatting set before it.
                gradientBuilder.append(ChatColor.of(new Color(color))).append(possibleTags(tags, c)).append(c);
            }
            // The user's text may hold '$' or '\', which appendReplacement would otherwise read as
            // group references or escapes.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(gradientBuilder.toString()));
        }

        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Maps the recorded tag names to their ChatColor formatting codes in list order; an empty list
     * yields an empty string.
     */
    private static String possibleTags(List<String> tags, char c) {
        if (tags.size() == 0) {
            return "";
        }
        StringBuilder builder = new StringBuilder();
        for (String tag : tags) {
            if (tag.equalsIgnoreCase("<bold>")) {
                builder.append(ChatColor.BOLD);
            } else if (tag.equalsIgnoreCase("<italic>")) {
                builder.append(ChatColor.ITALIC);
            } else if (tag.equalsIgnoreCase("<underline>")) {
                builder.append(ChatColor.UNDERLINE);
            } else if (tag.equalsIgnoreCase("<strikethrough>")) {
                builder.append(ChatColor.STRIKETHROUGH);
            } else if (tag.equalsIgnoreCase("<obfuscated>")) {
                builder.append(ChatColor.MAGIC);
            }
        }
        return builder.toString();
    }

    /**
     * Each channel is interpolated separately and truncated toward zero, so red going from 0xFF to
     * 0x00 at 0.5 gives 255 - 127.5 = 127.5, stored as 127.
     */
    private static int interpolateColors(int rgb1, int rgb2, float progress) {
        int r1 = (rgb1 >> 16) & 0xFF;
        int g1 = (rgb1 >> 8) & 0xFF;
        int b1 = rgb1 & 0xFF;

        int r2 = (rgb2 >> 16) & 0xFF;
        int g2 = (rgb2 >> 8) & 0xFF;
        int b2 = rgb2 & 0xFF;

        int r = (int) (r1 + (r2 - r1) * progress);
        int g = (int) (g1 + (g2 - g1) * progress);
        int b = (int) (b1 + (b2 - b1) * progress);

        return (r << 16) | (g << 8) | b;
    }

    private static int hexToRGB(String hex) {
        // The regex allows only six hex digits, so the value always fits in 24 bits and parsing
        // cannot fail.
        return Integer.parseInt(hex, 16);
    }

    public static String stripColor(String text) {
        return ChatColor.stripColor(text);
    }

    /**
     * Translates only '&' codes, leaving gradient and <#RRGGBB> markup as it is.
     */
    public static String nativeColor(String text) {
        return ChatColor.translateAlternateColorCodes('&', text);
    }

}
