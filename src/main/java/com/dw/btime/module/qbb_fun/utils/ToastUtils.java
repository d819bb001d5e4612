/*
 * Shows short toasts, doing nothing when the context or text is null.
 */
package com.dw.btime.module.qbb_fun.utils;

import android.content.Context;
import android.widget.Toast;

/** Short toasts. */
public class ToastUtils {

    public static void show(Context context, int resId) {
        if (context != null) {
            // A resource id that does not exist makes makeText throw.
            Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
        }
    }

    public static void show(Context context, String text) {
        if (context != null && text != null) {
            Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
        }
    }
}
