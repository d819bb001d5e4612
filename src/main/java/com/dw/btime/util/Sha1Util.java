package com.dw.btime.util;

import com.bravero.webser.util.Base64;

import java.security.SignatureException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class Sha1Util {
    /**
     * Any failure, including a null data or key, is rethrown as SignatureException carrying only
     * the cause's message.
     */
    public static String calculateRFC2104HMAC(String data, String key)  
            throws SignatureException  
    {  
        String result;  
        try {  
            // get an hmac_sha1 key from the raw key bytes  
            SecretKeySpec signingKey = new SecretKeySpec(key.getBytes(), "HmacSHA1");  
  
            // get an hmac_sha1 Mac instance and initialize with the signing key  
            Mac mac = Mac.getInstance("HmacSHA1");  
            mac.init(signingKey);  
  
            // compute the hmac on input data bytes  
            byte[] rawHmac = mac.doFinal(data.getBytes());  
  
            // base64-encode the hmac  
            result = Base64.encodeToString(rawHmac, false);  
        } catch (Exception e) {  
            throw new SignatureException("Failed to generate HMAC : " + e.getMessage());  
        }  
        return result;  
    } 
}
