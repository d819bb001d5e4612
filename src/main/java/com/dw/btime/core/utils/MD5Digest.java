/*
 * Computes MD5 digests of strings, byte arrays and file contents, and each result passes through
 * toHex to become 32 lower-case hex characters. md5crypt hashes the UTF-8 bytes and lets
 * NoSuchAlgorithmException escape. The other methods return null on null input or on any failure.
 */
package com.dw.btime.core.utils;

import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/** MD5 digests as lower-case hex. */
public class MD5Digest {

    public static String md5crypt(String text) throws NoSuchAlgorithmException {
        if (text == null) {
            return null;
        }
        return toHex(MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8)));
    }

    public static String MD5Encode(String text, String charset) {
        if (text == null) {
            return null;
        }
        try {
            // An unknown charset name throws inside getBytes, and the method then returns null.
            return MD5Encode(text.getBytes(charset));
        } catch (Exception e) {
            return null;
        }
    }

    public static String MD5Encode(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        try {
            return toHex(MessageDigest.getInstance("MD5").digest(bytes));
        } catch (Exception e) {
            return null;
        }
    }

    /** The digest of a file's bytes, or null if it cannot be read. */
    public static String getFileMD5(String path) {
        if (path == null) {
            return null;
        }
        try (InputStream in = new FileInputStream(path)) {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Reading in 8 KB chunks keeps memory use flat for large files.
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) != -1) {
                md.update(buf, 0, n);
            }
            return toHex(md.digest());
        } catch (Exception e) {
            return null;
        }
    }

    private static String toHex(byte[] digest) {
        StringBuilder sb = new StringBuilder(digest.length * 2);
        for (byte b : digest) {
            // Masking with 0xf drops the sign bits that Java bytes carry. Byte -1 (0xff) gives 'f'
            // then 'f', and byte 10 gives '0' then 'a', so each byte always yields two digits.
            sb.append(Character.forDigit((b >> 4) & 0xf, 16)).append(Character.forDigit(b & 0xf, 16));
        }
        return sb.toString();
    }
}
