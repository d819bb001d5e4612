/*
 * Helpers for a 32-character hex UUID without dashes, and a not-blank check that treats
 * whitespace-only text as blank.
 */
package com.bravero.webser.util;

import java.util.UUID;

public class StringUtil {

    public static String getUUID() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    public static boolean isNotBlank(String s) {
        return s != null && !s.trim().isEmpty();
    }
}
