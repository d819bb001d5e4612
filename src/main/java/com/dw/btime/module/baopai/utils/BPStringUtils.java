package com.dw.btime.module.baopai.utils;

/** String helpers for template texts. */
public class BPStringUtils {

    /** Template texts carry line breaks as the two characters "\n": turn them into real ones. */
    public static String formatNewLineChar(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\r\\n", "\n").replace("\\n", "\n");
    }

    /** True for a half-width (ASCII) character, which keeps its own width in a vertical column. */
    public static boolean isSpecLetter(String letter) {
        if (letter == null || letter.length() == 0) {
            return false;
        }
        char c = letter.charAt(0);
        return c >= 0x20 && c < 0x7f;
    }
}
