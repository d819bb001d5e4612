/*
 * Static helpers for screen sizes, system bar heights and dp/sp/px conversion. Width, height,
 * density and status bar height are read once and kept in static fields. The one-argument forms
 * return the cached value, and refresh=true forces a new read. getDisplaySize shares the width and
 * height cache. The ratio checks combine the cached width with the real or app-area height.
 */
package com.dw.btime.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.KeyCharacterMap;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class ScreenUtils {

    private ScreenUtils() {
        // Throwing here also blocks creation through reflection.
        throw new UnsupportedOperationException("cannot be instantiated");
    }

    /**
     * -1 means unset. A cache is used only when it is above 0, so a zero reading is queried again
     * next time. Nothing clears the caches on rotation, so callers need refresh=true to see new
     * dimensions.
     */
    private static int cachedWidth = -1;
    private static int cachedHeight = -1;
    private static int cachedStatusBarHeight = -1;
    private static float cachedDensity = -1;

    private static WindowManager getWindowManager(Context context) {
        // Going through the application context lets any Context be passed.
        return (WindowManager) context.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
    }

    /**
     * 屏幕密度
     */
    public static float getScreenDensity(Context context) {
        return getScreenDensity(context, false);
    }

    public static float getScreenDensity(Context context, boolean refresh) {
        if (cachedDensity > 0 && !refresh) {
            return cachedDensity;
        } else {
            WindowManager wm = getWindowManager(context);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            cachedDensity = dm.density;
            return dm.density;
        }
    }

    public static Point getDisplaySize(Context context) {
        Point point = new Point();
        // Has no refresh flag and uses the cache only when both sides are set. Otherwise it reads
        // both and overwrites both caches.
        if (cachedWidth > 0 && cachedHeight > 0) {
            point.x = cachedWidth;
            point.y = cachedHeight;
            return point;
        } else {
            WindowManager wm = getWindowManager(context);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            point.x = dm.widthPixels;
            point.y = dm.heightPixels;
            cachedWidth = dm.widthPixels;
            cachedHeight = dm.heightPixels;
            return point;
        }
    }

    /**
     * 屏幕的宽度，单位像素
     */
    public static int getScreenWidth(Context context) {
        return getScreenWidth(context, false);
    }

    public static int getScreenWidth(Context context, boolean refresh) {
        if (cachedWidth > 0 && !refresh) {
            return cachedWidth;
        } else {
            WindowManager wm = getWindowManager(context);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            cachedWidth = dm.widthPixels;
            return dm.widthPixels;
        }
    }

    /**
     * 屏幕的高度，单位像素
     */
    public static int getScreenHeight(Context context) {
        return getScreenHeight(context, false);
    }

    public static int getScreenHeight(Context context, boolean refresh) {
        if (cachedHeight > 0 && !refresh) {
            return cachedHeight;
        } else {
            WindowManager wm = getWindowManager(context);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getMetrics(dm);
            cachedHeight = dm.heightPixels;
            return dm.heightPixels;
        }
    }

    /**
     * getRealMetrics covers the whole display, including system bars. Below API 17 it falls back
     * to the cached app-area height.
     */
    public static int getRealScreenHeight(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager wm = getWindowManager(context);
            DisplayMetrics dm = new DisplayMetrics();
            wm.getDefaultDisplay().getRealMetrics(dm);
            return dm.heightPixels;
        }
        return getScreenHeight(context);
    }

    /**
     * 获得状态栏的高度
     */
    public static int getStatusBarHeight(Context context) {
        return getStatusBarHeight(context, false);
    }

    public static boolean hasNavigationBar(Context context) {
        // From API 17, any gap between the app-area height (getSize) and the real height
        // (getRealSize) counts as a navigation bar. For example, 2016 against 2160 gives true.
        // Only heights are compared.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            WindowManager wm = getWindowManager(context);
            Display display = wm.getDefaultDisplay();
            if (display == null) return false;
            Point outPoint = new Point();
            Point point = new Point();
            display.getSize(outPoint);
            display.getRealSize(point);
            if (point.y == outPoint.y) {
                return false;
            }
            return true;
        }
        // Before API 17 the result is true only when the device reports neither a back key nor a
        // home key.
        boolean back = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_BACK);
        boolean home = KeyCharacterMap.deviceHasKey(KeyEvent.KEYCODE_HOME);
        return !home && !back;
    }

    public static int getStatusBarHeight(Context context, boolean refresh) {
        if (cachedStatusBarHeight > 0 && !refresh) {
            return cachedStatusBarHeight;
        } else {
            try {
                // Reflection reads the resource id from the internal R$dimen status_bar_height
                // field, and that id is converted to pixels. On any failure it logs and returns
                // the previous cache, or -1 if nothing was ever cached.
                Class<?> c = Class.forName("com.android.internal.R$dimen");
                Object obj = c.newInstance();
                Field field = c.getField("status_bar_height");
                int x = Integer.parseInt(field.get(obj).toString());
                cachedStatusBarHeight = context.getResources().getDimensionPixelSize(x);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return cachedStatusBarHeight;
        }
    }

    public static int getNavBarHeight(Context context) {
        int result = 0;
        try {
            Resources resources = context.getResources();
            int orientation = context.getResources().getConfiguration().orientation;
            int resourceId;
            // Tablets read "navigation_bar_height_landscape" when not portrait, while phones read
            // "navigation_bar_width". An unfound resource or any exception yields 0.
            if (isTablet(context)) {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ?
                        "navigation_bar_height" :
                        "navigation_bar_height_landscape",
                        "dimen",
                        "android");
            } else {
                resourceId = resources.getIdentifier(orientation == Configuration.ORIENTATION_PORTRAIT ?
                        "navigation_bar_height" :
                        "navigation_bar_width",
                        "dimen",
                        "android");
            }
            if (resourceId > 0) {
                result = context.getResources().getDimensionPixelSize(resourceId);
            }
        } catch (Exception e) {
        }

        return result;
    }

    public static int dp2px(Context context, float dpValue) {
        // A null context falls back to a density of 2, so 10dp becomes 20.
        if (context != null) {
            return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dpValue, context.getResources().getDisplayMetrics());
        }
        return (int) (dpValue * 2);
    }

    public static int sp2px(Context context, float spValue) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, spValue, context.getResources().getDisplayMetrics());
    }

    public static int floorDp2px(Context context, float dpValue) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        if (dm == null) {
            return (int) (dpValue * 2);
        }
        // Density is rounded to a whole number first. With density 2.75, 10dp becomes 30 rather
        // than 27.
        int densityDpi = (int) (dm.density + 0.5f);
        return (int) (dpValue * densityDpi);
    }

    /**
     * Returns an unrounded float. For example, 45px at density 3 gives 15.0.
     */
    public static float px2dp(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        return (pxValue / scale);
    }

    public static float px2sp(Context context, float pxValue) {
        final float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (pxValue / fontScale);
    }

    /**
     * 是否是平板
     */
    public static boolean isTablet(Context context) {
        // The screen size bucket values are ordered, so large and xlarge both count as a tablet.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }

    public static void hideBottomUIMenu(Activity activity) {
        if (activity == null)
            return;
        // Below KitKat only the navigation bar is hidden. From KitKat the status bar is hidden
        // too, and sticky immersive mode is applied.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            View decorView = activity.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    //是否是4：3屏幕的，高比宽比  -（1080，1440）
    public static boolean isScreen4To3(Context context) {
        // Uses the cached width against the real height with exact float equality. 1080/1440 gives
        // 0.75 and true, while 1080/1441 gives false.
        int width = getScreenWidth(context);
        int height = getRealScreenHeight(context);
        float a = (width * 1.0f) / height;
        if (a == 0.75f) {
            return true;
        }
        return false;
    }

    //是否是5：3屏幕的
    public static boolean isScreen5To3(Context context) {
        // 1200/2000 rounds to exactly 0.6f and matches, while any other ratio fails the equality
        // test.
        int width = getScreenWidth(context);
        int height = getRealScreenHeight(context);
        float a = (width * 1.0f) / height;
        if (a == 0.6f) {
            return true;
        }
        return false;
    }

    //是否是18：9的大屏
    public static boolean isScreenBig18To9(Context context) {
        // Uses the app-area height, not the real one. 1080x2160 gives 2.0 and true, while
        // 1080x2040 gives about 1.89 and false.
        int width = getScreenWidth(context);
        int height = getScreenHeight(context);
        float a = (height * 1.0f) / width;
        if (a >= 2f) {
            return true;
        }
        return false;
    }

    //是否480P（480*800）屏幕
    public static boolean is480P(Context context) {
        // Compares the cached pixel width, so the result follows the orientation at the time of
        // caching.
        int width = getScreenWidth(context);
        return width <= 480;
    }
}
