/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, and Base64-encodes the
 * ciphertext. Both methods share the same fixed IV, so text from encryptDES is read back by
 * decryptDES given the same key.
 */
package com.dw.btime.util;

import com.bravero.webser.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密解密类
 *
 */

public class DESUtil {
    private static final byte[] iv = {1, 2, 3, 4, 5, 6, 7, 8};

    // 加密
    public static String encryptDES(String data, String key){
        try{
            //设置密钥参数
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            // The key string's default-charset bytes form the DES key. Too few bytes make setup
            // fail, and, as with any error here, the method then returns null.
            SecretKeySpec desKey = new SecretKeySpec(key.getBytes(), "DES");

            //获得加密对象
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE,desKey,ivSpec);

            byte[] dataResult = cipher.doFinal(data.getBytes());
            return Base64.encodeToString( dataResult, false);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }

    // 解码
    public static String decryptDES(String data, String key ){
        try{
            byte[] dataByte = Base64.decode(data);

            //设置密钥参数
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec desKey = new SecretKeySpec(key.getBytes(), "DES");

            //获得解密对象
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE,desKey,ivSpec);

            byte[] result = cipher.doFinal(dataByte);
            // Builds the plaintext with the platform default charset, matching how encryptDES took
            // the bytes.
            return new String(result);
        }catch (Exception e){
            e.printStackTrace();
            return null;
        }
    }
}
