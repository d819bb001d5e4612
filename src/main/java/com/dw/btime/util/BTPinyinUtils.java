/*
 * Converts Chinese text to lower-case, toneless pinyin one character at a time, and finds which
 * run of characters a typed pinyin keyword covers. One shared instance holds a single output
 * format set in the constructor. Both public methods go through charPinyin, so a character gets
 * the same pinyin in each.
 */
package com.dw.btime.util;

import android.content.Context;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

/** Lower-case toneless pinyin of Chinese text, and where a typed pinyin matches in the text. */
public class BTPinyinUtils {
    private static BTPinyinUtils instance;
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    public static class MatchedResult {
        public int start;
        /** Exclusive. */
        public int end;
    }

    /**
     * Synchronized, so concurrent first calls build only one instance.
     */
    public static synchronized BTPinyinUtils getInstance(Context context) {
        if (instance == null) {
            instance = new BTPinyinUtils();
        }
        return instance;
    }

    private BTPinyinUtils() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        // WITH_V writes ü as the letter v.
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    /** The first reading of a Chinese character; other characters stand for themselves. */
    private String charPinyin(char c) {
        try {
            String[] readings = PinyinHelper.toHanyuPinyinStringArray(c, format);
            // A character pinyin4j has no reading for (null or empty array), such as a letter or
            // digit, falls through to its lower-case self; a character with several readings
            // always uses the first.
            if (readings != null && readings.length > 0) {
                return readings[0];
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return String.valueOf(Character.toLowerCase(c));
    }

    public String getPinyin(String text) {
        StringBuilder sb = new StringBuilder();
        // A null text throws NullPointerException here.
        for (int i = 0; i < text.length(); i++) {
            sb.append(charPinyin(text.charAt(i)));
        }
        return sb.toString();
    }

    /**
     * The characters of text whose pinyin, read from a character's start, begins with keyword;
     * null when no such run exists.
     */
    public MatchedResult getMatchedResult(String text, String keyword) {
        if (text == null || keyword == null || keyword.isEmpty()) {
            return null;
        }
        String key = keyword.toLowerCase();
        // Each start is tried in order and the first that works is returned, with the shortest end
        // for that start. Middle characters must match their whole pinyin, and only the last may
        // match a prefix: for a pinyin "zhong" with three keyword letters left, n is 3 and "zho"
        // completes it. With plain letters, text "aBc" and keyword "bc" fail at start 0, then
        // match at start 1, giving start 1 and end 3.
        for (int start = 0; start < text.length(); start++) {
            int matched = 0;
            for (int i = start; i < text.length(); i++) {
                String p = charPinyin(text.charAt(i));
                int n = Math.min(p.length(), key.length() - matched);
                if (!p.regionMatches(0, key, matched, n)) {
                    break;
                }
                matched += n;
                if (matched == key.length()) {
                    MatchedResult result = new MatchedResult();
                    result.start = start;
                    result.end = i + 1;
                    return result;
                }
            }
        }
        return null;
    }
}
