/*
 * Makes random strings of letters and digits from one shared generator.
 */
package com.dw.btime.module.qbb_fun.utils;

import java.util.Random;

public class RandomUtils {
    private static final String CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";
    private static final Random RANDOM = new Random();

    /** length random letters and digits. */
    public static String getRandomString(int length) {
        // A negative length gives an empty string, with the capacity clamped to 0.
        StringBuilder sb = new StringBuilder(Math.max(length, 0));
        for (int i = 0; i < length; i++) {
            // Each character is one of the 62 in CHARS, picked uniformly.
            sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
        }
        return sb.toString();
    }
}
