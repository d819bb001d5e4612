/*
 * Reads a picture's width and height from a url, first from query parameters and then from a size
 * pattern in the text. It also encodes and decodes single parameters as UTF-8 and tests for the
 * file scheme.
 */
package com.dw.btime.module.qbb_fun.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BTUriUtils {
    /**
     * Digits, then x, X or *, then digits, as in 750x300 or 640*480.
     */
    private static final Pattern SIZE = Pattern.compile("(\\d+)[xX*](\\d+)");

    /** {width, height} written in a url as "750x300" (the last one), or as width=/height= parameters; null when none. */
    public static int[] parseWidthAndHeight(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        try {
            Uri uri = Uri.parse(url);
            String w = uri.getQueryParameter("width");
            String h = uri.getQueryParameter("height");
            if (!TextUtils.isEmpty(w) && !TextUtils.isEmpty(h)) {
                return new int[]{Integer.parseInt(w), Integer.parseInt(h)};
            }
        } catch (Exception ignored) {
            // not a hierarchical url, or not numbers: try the path
        }
        // The pattern runs over the whole url, query included, and the loop keeps the last match,
        // so a_100x100/b_750x300.jpg gives {750, 300}; a match whose digits overflow int is
        // skipped.
        Matcher m = SIZE.matcher(url);
        int[] size = null;
        while (m.find()) {
            try {
                size = new int[]{Integer.parseInt(m.group(1)), Integer.parseInt(m.group(2))};
            } catch (NumberFormatException ignored) {
            }
        }
        // A side of 0 rejects the match; the query values above are returned without this check.
        return size != null && size[0] > 0 && size[1] > 0 ? size : null;
    }

    public static String paramURIEncode(String param) {
        if (param == null) {
            return null;
        }
        try {
            // This is form encoding: a space becomes + and & becomes %26, so "a b&c" turns into
            // a+b%26c.
            return URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return param;
        }
    }

    public static String paramURIDecode(String param) {
        if (param == null) {
            return null;
        }
        try {
            // + decodes to a space; a malformed % escape throws IllegalArgumentException, which is
            // caught here so the input comes back unchanged.
            return URLDecoder.decode(param, "UTF-8");
        } catch (Exception e) {
            return param;
        }
    }

    public static boolean isFileUri(Uri uri) {
        // The scheme is compared ignoring case; a url without a scheme is not a file.
        return uri != null && "file".equalsIgnoreCase(uri.getScheme());
    }
}
