package com.dw.btime.media.camera;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

/**
 * Scales sizes given for a design screen (720 x 1280 by default) to the real screen.
 */
public class ScaleUtils {
    private static float factor = -1;

    /** Sets the design screen: its height and width in pixels, and its dpi (kept for reference). */
    public static void scaleInit(Context context, int designHeight, int designWidth, int designDpi) {
        factor = computeFactor(context.getResources().getDisplayMetrics(), designHeight, designWidth);
    }

    private static float computeFactor(DisplayMetrics dm, int designHeight, int designWidth) {
        int width = Math.min(dm.widthPixels, dm.heightPixels);
        int height = Math.max(dm.widthPixels, dm.heightPixels);
        return Math.min(width / (float) designWidth, height / (float) designHeight);
    }

    public static int scale(int size) {
        if (factor <= 0) {
            factor = computeFactor(Resources.getSystem().getDisplayMetrics(), 1280, 720);
        }
        return (int) (size * factor + 0.5f);
    }
}
