package com.dw.btime.core.imageload;

import android.net.Uri;

public class UriUtils {
    /** A URI on the device (a file, content:// or android.resource://), as opposed to a URL. */
    public static boolean isLocalUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return isFileUri(uri) || "content".equals(scheme) || "android.resource".equals(scheme);
    }

    /** A plain file path or file:// URI. */
    public static boolean isFileUri(Uri uri) {
        if (uri == null) {
            return false;
        }
        String scheme = uri.getScheme();
        return scheme == null || "file".equals(scheme);
    }
}
