package com.dw.btime.hardware.utils;

/**
 * Hex text of the bytes exchanged with a device, for the logs.
 */
public class HexUtil {
    private static final char[] DIGITS = "0123456789ABCDEF".toCharArray();

    /** Two upper-case hex digits a byte, no separator; null gives an empty string. */
    public static String formatHexString(byte[] data) {
        if (data == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(data.length * 2);
        for (byte b : data) {
            sb.append(DIGITS[(b >> 4) & 0x0F]).append(DIGITS[b & 0x0F]);
        }
        return sb.toString();
    }
}
