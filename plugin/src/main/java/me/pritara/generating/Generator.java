package me.pritara.generating;

import java.util.Random;

public class Generator {
    /**
     * Generates an int between min and max, inclusive
     * @param min min
     * @param max max
     * @return int randomly
     */
    public static int randomInt(int min, int max) {
        // Min and max are both reachable: for 3 and 5 the bound is 3, giving 3, 4 or 5.
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * Checks if the numbers is inside range
     * @param min min
     * @param max max
     * @param number number
     * @return if number is inside range
     */
    public static boolean numberInRange(int min, int max, int number) {
        // Both ends count as inside, so numberInRange(1, 5, 5) is true.
        return number >= min && number <= max;
    }

    /**
     * Generates a random string from a char type
     * @param charTypes char types, can use multiple
     * @return generated string
     */
    public static String randomText(CharType[] charTypes) {
        // One character per entry, so the result length equals the array length; an empty array
        // gives "".
        StringBuilder string = new StringBuilder();

        for (CharType type : charTypes) {
            string.append(CharType.generate(type));
        }

        return string.toString();
    }

    /**
     * Generate random text from pattern consisting of A a D S
     * @param charTypes pattern
     * @return generated string
     */
    public static String randomText(String charTypes) {
        StringBuilder string = new StringBuilder();

        // Case matters: 'A' and 'a' are different types.
        for (int i = 0; i < charTypes.length(); i++) {
            switch (charTypes.charAt(i)) {
                case 'A':
                    string.append(CharType.generate(CharType.A));
                    break;
                case 'a':
                    string.append(CharType.generate(CharType.a));
                    break;
                case 'D':
                    string.append(CharType.generate(CharType.D));
                    break;
                case 'S':
                    string.append(CharType.generate(CharType.S));
                    break;
                // Any other pattern character becomes an underscore, so "AxD" gives three
                // characters with "_" in the middle.
                default:
                    string.append("_");
            }
        }

        return string.toString();
    }
}
