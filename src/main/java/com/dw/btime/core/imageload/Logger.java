/*
 * Wraps android.util.Log for debug, warning and error lines. Each call checks the public static
 * LOG_ENABLE switch, so logging can be turned on while the app runs.
 */
package com.dw.btime.core.imageload;

import android.util.Log;

/** Debug log of the loader, off unless LOG_ENABLE is set. */
public class Logger {
    public static boolean LOG_ENABLE = false;

    public static void d(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.d(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.w(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (LOG_ENABLE) {
            Log.e(tag, msg);
        }
    }
}
