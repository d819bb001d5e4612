/*
 * Converts between longs and base-62 strings over the BASE_CHAR alphabet, with the character's
 * position giving the digit value.
 */
package com.dw.btime.util;

public class ShortUrlUtil {
    private static final String BASE_CHAR = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /**
     * Digits come out least significant first and are then reversed. For 125: 125%62=1 gives 'b',
     * then 2 gives 'c', so the result is "cb". Zero or negative input gives "".
     */
    public static String convertLongTo62(long l) {
        StringBuilder sb = new StringBuilder();
        while (l > 0) {
            try {
                sb.append(BASE_CHAR.charAt((int) (l % 62)));
                l = l / 62;
            } catch (Exception e) {
                break;
            }
        }
        return sb.reverse().toString();
    }

    public static long convert62ToLong(String str62) {
        long num = 0;
        for (int i = 0, len = str62.length(); i < len; i++) {
            // Horner's rule: "cb" is 2*62+1 = 125. A character outside the alphabet adds -1, and
            // overflow is not checked.
            num = num * 62 + BASE_CHAR.indexOf(str62.charAt(i));
        }
        return num;
    }

    public static String convertIntegerTo62(int i) {
        return convertLongTo62(i);
    }

    public static int convert62ToInteger(String str62) {
        return (int) convert62ToLong(str62);
    }
}
