/*
 * Forwards dp-to-pixel conversion and the screen width and height to com.dw.btime.util.ScreenUtils
 * and returns its results unchanged.
 */
package com.dw.btime.core.utils;

import android.content.Context;

/** Stands elsewhere: these forward to {@link com.dw.btime.util.ScreenUtils}. */
public class ScreenUtils {
    public static int dp2px(Context context, float dp) {
        return com.dw.btime.util.ScreenUtils.dp2px(context, dp);
    }

    public static int getScreenWidth(Context context) {
        return com.dw.btime.util.ScreenUtils.getScreenWidth(context);
    }

    public static int getScreenHeight(Context context) {
        return com.dw.btime.util.ScreenUtils.getScreenHeight(context);
    }
}
