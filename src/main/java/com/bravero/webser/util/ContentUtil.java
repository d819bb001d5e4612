/*
 * Builds content URLs under a base path, bucketing each uid into a directory named uid / 10000;
 * the Integer and Long overloads behave identically.
 */
package com.bravero.webser.util;

public class ContentUtil {
    public static String makeContentUrl(final String CONTENT_PATH, final Integer uid, final String postfix, String url, boolean genDefaultPath) {
        if (url == null) {
            if (genDefaultPath) {
                // Example: base /c, uid 123456 and postfix .jpg give /c/12/123456.jpg; a null uid
                // throws NullPointerException when unboxed.
                url = String.format("%s/%d/%s", CONTENT_PATH, uid / 10000, uid + postfix);
            } else {
                url = null;
            }
        } else {
            // Absolute http or https URLs, matched case-insensitively, are returned unchanged; any
            // other value is appended under the uid directory.
            if (!url.toLowerCase().startsWith("http:") && !url.toLowerCase().startsWith("https:")) {
                    url = String.format("%s/%d/%s/%s", CONTENT_PATH, uid / 10000, uid + postfix, url);
            }
        }
        return url;
    }

    public static String makeContentUrl(final String CONTENT_PATH, final Long uid, final String postfix, String url, boolean genDefaultPath) {
        if (url == null) {
            if (genDefaultPath) {
                url = String.format("%s/%d/%s", CONTENT_PATH, uid / 10000, uid + postfix);
            } else {
                url = null;
            }
        } else {
            if (!url.toLowerCase().startsWith("http:") && !url.toLowerCase().startsWith("https:")) {
                url = String.format("%s/%d/%s/%s", CONTENT_PATH, uid / 10000, uid + postfix, url);
            }
        }
        return url;
    }
}
