/*
 * Reversibly wraps and DES-encrypts passwords and phone numbers. A password is framed by two
 * slices of the stored session token, and the key is the first 8 characters of the app secret. The
 * phone methods do the same with fixed salt and key strings. Decoding checks and strips the
 * framing, and a mismatch counts as failure.
 */
package com.dw.btime.engine;

import com.dw.btime.util.DESUtil;

//密码及手机号的可逆加解密
public class PwdMaker {
    /**
     * Returns null for null or empty input and for any exception, such as a missing token or a
     * secret shorter than 8 characters. For a 40-character token, pre is token[0,8) and next is
     * token[24,32).
     */
    public static String encode(String orgPwd) {
        if (orgPwd == null || orgPwd.length() <= 0) {
            return null;
        }
        try {
            Config cfg = BTEngine.singleton().getConfig();
            String token = cfg.getToken();
            String pre = token.substring(0, token.length() / 5);
            String next = token.substring(token.length() * 3 / 5, token.length() * 4 / 5);
            orgPwd = pre + orgPwd + next;
            String absKey = cfg.getAppSecret();
            absKey = absKey.substring(0, 8);
            String newPwd = DESUtil.encryptDES(orgPwd, absKey);
            return newPwd;
        } catch (Exception ex) {
        }
        return null;
    }

    /**
     * Decoding depends on the current token. If the token has changed since encode, the framing
     * check fails and the method returns null.
     */
    public static String decode(String desPwd) {
        if (desPwd == null || desPwd.length() <= 0) {
            return null;
        }
        try {
            Config cfg = BTEngine.singleton().getConfig();
            String token = cfg.getToken();
            String pre = token.substring(0, token.length() / 5);
            String next = token.substring(token.length() * 3 / 5, token.length() * 4 / 5);
            String absKey = cfg.getAppSecret();
            absKey = absKey.substring(0, 8);
            String pwd = DESUtil.decryptDES(desPwd, absKey);
            if (pwd != null && pwd.startsWith(pre) && pwd.endsWith(next)) {
                pwd = pwd.substring(pre.length(), pwd.length() - next.length());
            } else {
                pwd = null;
            }
            return pwd;
        } catch (Exception ex) {
        }
        return null;
    }


    //加密手机号（可逆加密）
    public static String encodePhone(String phone){
        // The first four characters and the characters at indexes 14 to 18 of the salt string
        // frame the phone number before encryption.
        if (phone == null || phone.length() <= 0) {
            return null;
        }
        try {
            String test="YOUR_PHONE_SALT_PLACEHOLDER";
            String pre = test.substring(0, 4);
            String next = test.substring(14, 19);
            String wrappedPhone = pre + phone + next;
            String absKey= "YOUR_PHONE_DES_KEY";
            absKey = absKey.substring(0, 8);
            String newPwd = DESUtil.encryptDES(wrappedPhone, absKey);
            return newPwd;
        } catch (Exception ex) {
        }

        return phone;
    }
    //解密手机号
    public static String decodePhone(String desPhone){
        if (desPhone == null || desPhone.length() <= 0) {
            return null;
        }

        try {
            String test="YOUR_PHONE_SALT_PLACEHOLDER";
            String pre = test.substring(0, 4);
            String next = test.substring(14, 19);
            String absKey= "YOUR_PHONE_DES_KEY";
            absKey = absKey.substring(0, 8);
            String decryPhone = DESUtil.decryptDES(desPhone, absKey);

            // If the decrypted text lacks the framing, the input is returned unchanged, so a value
            // that was never encoded passes through as is.
            if (decryPhone != null && decryPhone.startsWith(pre) && decryPhone.endsWith(next)) {
                decryPhone = decryPhone.substring(pre.length(), decryPhone.length() - next.length());
            } else {
                return desPhone;
            }
            return decryPhone;
        } catch (Exception ex) {
        }

        return desPhone;
    }

}
