/*
 * Parses integer text in the given radix, or base 10 by default, and returns the fallback on
 * NumberFormatException, which parseInt throws for null, malformed or out-of-range input.
 */
package com.torvirex.taximan.util;

public class Util {
    public static int parseIntOrDefault(String intStr, int radix, int defaultValue) {
        int parsedVal;
        try {
            parsedVal = Integer.parseInt(intStr, radix);
        } catch (NumberFormatException e) {
            parsedVal = defaultValue;
        }
        return parsedVal;
    }

    public static int parseIntOrDefault(String intStr, int defaultVal) {
        return parseIntOrDefault(intStr, 10, defaultVal);
    }
}
