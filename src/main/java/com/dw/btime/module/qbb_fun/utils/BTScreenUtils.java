/*
 * Answers screen questions for layouts: display width with or without system bars, status bar
 * height, whether a navigation bar takes space, and whether a notch exists and how tall it is.
 * Notch answers come first from the platform display cutout of an attached Activity window, then
 * from two maker-specific checks chosen through DeviceInfoUtils. It also sets a window's cutout
 * mode and switches its translucency through hidden Activity methods reached by reflection.
 */
package com.dw.btime.module.qbb_fun.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.dw.btime.core.utils.ScreenUtils;

import java.lang.reflect.Method;

/** Screen sizes, the status and navigation bars and the notch (display cutout). */
public class BTScreenUtils extends ScreenUtils {

    /** With real = true, the whole display including the navigation bar. */
    public static int getScreenWidth(Context context, boolean real) {
        if (!real) {
            return getScreenWidth(context);
        }
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window service the plain width is returned rather than failing.
        if (wm == null) {
            return getScreenWidth(context);
        }
        DisplayMetrics dm = new DisplayMetrics();
        // getRealMetrics reports the full panel, system bars included.
        wm.getDefaultDisplay().getRealMetrics(dm);
        return dm.widthPixels;
    }

    public static int getStatusBarHeight(Context context) {
        // Looks up the platform's own status_bar_height dimension by name; an id of 0 means the
        // resource is missing, and 0 is returned.
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /** With checkNotch = true, the notch's height when it is taller than the status bar. */
    public static int getStatusBarHeight(Context context, boolean checkNotch) {
        int height = getStatusBarHeight(context);
        // Only an Activity has a window to read a cutout from; for example, a 63 px status bar and
        // an 80 px notch give 80.
        if (checkNotch && context instanceof Activity && hasNotchInScreen((Activity) context)) {
            height = Math.max(height, getNotchHeight((Activity) context));
        }
        return height;
    }

    public static boolean hasNavigationBar(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (wm == null) {
            return false;
        }
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        Point real = new Point();
        display.getSize(size);
        display.getRealSize(real);
        // Any difference between the full display and the app's usable size counts as a bar; for
        // example, real 1080x2340 against 1080x2210 gives true.
        return real.y != size.y || real.x != size.x;
    }

    private static DisplayCutout cutout(Activity activity) {
        // Null below Android 9, without a window, or before the decor view is attached, when
        // getRootWindowInsets has no insets yet.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P || activity == null || activity.getWindow() == null) {
            return null;
        }
        View decor = activity.getWindow().getDecorView();
        WindowInsets insets = decor.getRootWindowInsets();
        return insets == null ? null : insets.getDisplayCutout();
    }

    public static boolean hasNotchInScreen(Activity activity) {
        // The platform cutout is checked first; the maker checks cover devices that report none
        // through it.
        if (cutout(activity) != null) {
            return true;
        }
        if (DeviceInfoUtils.isOppo()) {
            return oppoHasNotchInScreen(activity);
        }
        if (DeviceInfoUtils.isXiaomi()) {
            return xiaomiHasNotchInScreen();
        }
        return false;
    }

    public static boolean oppoHasNotchInScreen(Activity activity) {
        return activity != null && activity.getPackageManager()
                .hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public static boolean xiaomiHasNotchInScreen() {
        try {
            // SystemProperties is hidden from apps, so its getInt is reached by reflection; any
            // failure there reads as no notch.
            Class<?> sp = Class.forName("android.os.SystemProperties");
            Method get = sp.getMethod("getInt", String.class, int.class);
            return (Integer) get.invoke(null, "ro.miui.notch", 0) == 1;
        } catch (Exception e) {
            return false;
        }
    }

    public static int getNotchHeight(Activity activity) {
        DisplayCutout cutout = cutout(activity);
        if (cutout != null) {
            // The safe top inset is how far content must stay clear of the notch.
            return cutout.getSafeInsetTop();
        }
        // Without a cutout, the status bar height is returned instead.
        return activity == null ? 0 : getStatusBarHeight(activity);
    }

    /** Lets the window draw into the notch area (short edges). */
    public static void openDisplayCutOut(Activity activity) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && activity != null && activity.getWindow() != null) {
            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            // Short-edges mode lets content extend into the cutout on the short edges; the change
            // applies through setAttributes.
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            activity.getWindow().setAttributes(lp);
        }
    }

    public static void convertFromTranslucent(Activity activity) {
        try {
            // The method is hidden, so setAccessible is needed to call it; any failure is only
            // printed.
            Method m = Activity.class.getDeclaredMethod("convertFromTranslucent");
            m.setAccessible(true);
            m.invoke(activity);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }

    public static void convertToTranslucent(Activity activity) {
        try {
            Class<?> listener = Class.forName("android.app.Activity$TranslucentConversionListener");
            // getDeclaredMethod finds the hidden method only when its parameter types are named
            // exactly; a null listener and null options are passed.
            Method m = Activity.class.getDeclaredMethod("convertToTranslucent", listener, android.app.ActivityOptions.class);
            m.setAccessible(true);
            m.invoke(activity, null, null);
        } catch (Throwable t) {
            t.printStackTrace();
        }
    }
}
