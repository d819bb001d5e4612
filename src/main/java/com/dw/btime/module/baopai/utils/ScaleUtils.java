package com.dw.btime.module.baopai.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Scales pixel sizes given for a design screen (height x width at a density) to this screen,
 * by the ratio of the screen's short side to the design width.
 */
public class ScaleUtils {
    private static float ratio = 1.0f;

    public static void scaleInit(Context context, int designHeight, int designWidth, int designDensity) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        int shortSide = Math.min(dm.widthPixels, dm.heightPixels);
        if (designWidth > 0 && shortSide > 0) {
            ratio = (float) shortSide / designWidth;
        } else if (designDensity > 0) {
            ratio = (float) dm.densityDpi / designDensity;
        }
    }

    public static int scale(int value) {
        return Math.round(value * ratio);
    }
}
