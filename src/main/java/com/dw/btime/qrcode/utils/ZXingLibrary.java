package com.dw.btime.qrcode.utils;

import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Screen metrics the scanner sizes its viewfinder with; set once when the scan screen opens.
 */
public class ZXingLibrary {
    public static int screenWidth;
    public static int screenHeight;
    public static float density = 1f;

    public static void initDisplayOpinion(Context context) {
        if (context == null) {
            return;
        }
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        density = dm.density;
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
    }
}
