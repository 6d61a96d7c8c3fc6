/*
 * Makes short random identifiers from a fixed alphabet.
 */
package com.talvetra.moment.util;

import java.util.Random;

public class StringUtil {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyz0123456789";
    private static final Random RANDOM = new Random();

    /**
     * Six random letters or digits, used to tell thread names apart.
     */
    public static String getRandomString() {
        StringBuilder sb = new StringBuilder(6);
        for (int i = 0; i < 6; i++) {
            // Each pick is uniform over 36 characters, so there are 36^6 = 2,176,782,336 possible
            // strings.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
