package com.am.analytics.utils;

public class Strings {

    /**
     * @return empty string for null, otherwise the string itself
     */
    public static String safe(String string) {
        // Never returns null, so callers can chain String methods safely.
        return string == null ? "" : string;
    }
}
