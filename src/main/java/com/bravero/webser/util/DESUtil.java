/*
 * Encrypts and decrypts strings with DES in CBC mode with PKCS5 padding, carrying the ciphertext
 * as Base64 text. Both methods share one fixed IV and turn key and text into bytes with the
 * platform default charset, so decryption needs the same key and charset that were used for
 * encryption. Errors are logged and reported as a null return.
 */
package com.bravero.webser.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.apache.log4j.Logger;

/**
 * DES加密解密实用工具类<br>
 * 
 */
public class DESUtil {
    private static Logger logger = Logger.getLogger(DESUtil.class.getName());
    /**
     * This IV is shared by encryptDES and decryptDES; changing it makes previously encrypted
     * values fail to decrypt.
     */
    private static final byte iv[] = { 1, 2, 3, 4, 5, 6, 7, 8 };

    /**
     * DES加密字符串<br>
     * 
     * @param value
     *            需要加密的字符串
     * @param key
     * @return 加密后的字符串
     */
    public static String encryptDES(String value, String key) {
        String encrypted = null;
        try {
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec sKeySpec = new SecretKeySpec(key.getBytes(), "DES");

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.ENCRYPT_MODE, sKeySpec, ivSpec);

            byte[] encryptedData = cipher.doFinal(value.getBytes());
            encrypted = Base64.encodeToString(encryptedData, false);
        } catch (Exception ex) {
            logger.error("DESUtil encryptDES error", ex);
        }
        return encrypted;
    }

    /**
     * DES解密字符串<br>
     * 
     * @param value
     *            需要解密的字符串
     * @param key
     * @return 解密后的字符串
     */
    public static String decryptDES(String value, final String key) {
        String decrypted = null;
        try {
            // Base64 decoding runs inside the try, so malformed input also ends in a logged error
            // and a null result.
            byte[] encryptedData = Base64.decode(value);
            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            SecretKeySpec sKeySpec = new SecretKeySpec(key.getBytes(), "DES");

            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            cipher.init(Cipher.DECRYPT_MODE, sKeySpec, ivSpec);

            byte[] result = cipher.doFinal(encryptedData);

            decrypted = new String(result);
        } catch (Exception ex) {
            logger.error("DESUtil decryptDES error", ex);
            decrypted = null;
        }
        return decrypted;
    }

   
}
