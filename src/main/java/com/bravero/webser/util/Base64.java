package com.bravero.webser.util;

import java.nio.charset.StandardCharsets;

/**
 * Base64 of byte arrays; with lineSep the text is broken into lines of 76 characters.
 */
public class Base64 {

    public static String encodeToString(byte[] data, boolean lineSep) {
        if (lineSep) {
            return new String(java.util.Base64.getMimeEncoder().encode(data), StandardCharsets.US_ASCII);
        }
        return java.util.Base64.getEncoder().encodeToString(data);
    }

    public static byte[] decode(String value) {
        return java.util.Base64.getMimeDecoder().decode(value);
    }
}
