/*
 * Holds precompiled patterns for phone numbers, IPv4 addresses, emails, URLs, letters, Chinese
 * characters, hash tags and a bracketed code, along with static checks that test strings against
 * fixed rules. Each helper stands alone and keeps no state.
 */
package com.dw.btime.util;

import android.text.TextUtils;
import android.util.Patterns;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexUtils {
    /**
     * The alternatives cover hyphen- or space-separated digit groups with an optional + prefix,
     * and plain runs of 7 to 23 digits.
     */
    public final static Pattern PHONE
            = Pattern.compile("(((\\+?\\d{1,6}-?\\s?)?(\\d{3,8})-(\\d{3,20})(-(\\d{1,10}))*-(\\d{1,10}))"
            + "|((\\+\\d{1,6}-?\\s?)?(\\d{3,8})\\s(\\d{3,8})(\\s(\\d{1,}))*\\s(\\d{1,}))"
            + "|((\\+?\\d{1,6}-?\\s?)?(\\d{3,8})-(\\d{4,20}))"
            + "|((\\+\\d{1,6}-?\\s?)?(\\d{3,8})\\s(\\d{4,20}))"
            + "|((\\+?\\d{1,6}-?\\s?)?\\d{7,23}))");
    /**
     * Each octet alternative limits its value to the range 0 to 255.
     */
    public final static Pattern IP_ADDRESS
            = Pattern.compile("((2[0-4]\\d|25[0-5]|[01]?\\d\\d?)\\.){3}(2[0-4]\\d|25[0-5]|[01]?\\d\\d?)");
    public final static Pattern EMAIL_ADDRESS
            = Pattern.compile("[a-z0-9A-Z][a-z0-9A-Z_]*([.-][a-z0-9A-Z_]+)*@([a-z0-9A-Z])+((\\.[a-z0-9A-Z]{2,3}){1,3})");
    public final static Pattern LETTER_NUMBER
            = Pattern.compile("[a-z0-9A-Z]");
    public final static Pattern WEB_URL
            = Pattern.compile(Patterns.WEB_URL.toString(), Pattern.CASE_INSENSITIVE);
    /**
     * Anchored, so the whole string must be letters, whitespace or literal question marks.
     */
    public final static Pattern LETTER_ALL
            = Pattern.compile("^[A-Za-z\\s?]+$");
    public final static Pattern CAPITAL_LETTER
            = Pattern.compile("[A-Z]");
    public final static Pattern CHINESE
            = Pattern.compile("[\\u4e00-\\u9fa5]");
    /**
     * Matches text between two # signs with no # or line break inside, such as #travel#.
     */
    public final static Pattern POST_TAG
            = Pattern.compile("#[^#\\r\\n]+#");
    /**
     * Group 1 captures the non-whitespace text inside 〖 and 〗.
     */
    public final static Pattern QBB_PWD
            = Pattern.compile("〖([^\\s〖〗]+)〗");

    /**
     * 匹配邮箱地址
     */
    public static boolean isValidEmail(String email) {
        if(email == null || email.equals(""))
            return false;
        return Pattern.matches("^\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*$", email);
    }

    /**
     * 是否是数字，正则表达式
     */
    public static boolean isValidNum(String str){
        // The * quantifier lets the empty string pass.
        return Pattern.matches("^[0-9]*$",str);
    }

    public static boolean isValidPhoneNum(String phoneNum){
        // Only the length of 11 and a leading 1 are checked.
        if (!TextUtils.isEmpty(phoneNum) && phoneNum.startsWith("1") && phoneNum.length() == 11) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * 密码不能包含空格
     */
    public static boolean isInvalidPassword(String text) {
        if(text == null || text.equals(""))
            return true;
        // True when any whitespace appears anywhere, e.g. in "ab c".
        return text.matches("^(\\s|.*\\s+.*)$");
    }

    /**
     * 匹配中文
     */
    public static boolean isContainChinese(String str){
        Matcher m = CHINESE.matcher(str);
        return !!m.find();
    }

    /**
     * 匹配邀请码
     */
    public static boolean isInvalidInviteCode(String text){
        if(text==null){
            return false;
        }else {
            // Returns true when the trimmed text is 9 to 12 digits; null gives false.
            return text.trim().matches("[0-9]{9,12}");
        }

    }


    public static String getQbbPwd(String content) {
        if (TextUtils.isEmpty(content)) {
            return null;
        }
        try {
            // The contains checks skip the regex when either bracket is absent, e.g. "x〖abc〗y"
            // yields "abc"; any exception yields null.
            if (content.contains("〖") && content.contains("〗")) {
                Matcher m = RegexUtils.QBB_PWD.matcher(content);
                if (m.find()) {
                    return m.group(1);
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
