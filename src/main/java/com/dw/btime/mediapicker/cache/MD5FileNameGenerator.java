package com.dw.btime.mediapicker.cache;

import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Names a cached file after the MD5 of its url.
 */
public class MD5FileNameGenerator {

    public String generator(String url) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            byte[] md5 = digest.digest(url.getBytes("UTF-8"));
            return new BigInteger(1, md5).toString(36);
        } catch (Exception e) {
            return String.valueOf(url.hashCode());
        }
    }
}
