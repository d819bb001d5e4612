/*
 * Opens the system location source settings; a failure to start it is logged and ignored.
 */
package com.dw.btime.util;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

/** The system's location settings. */
public class LocationUtils {

    public static void openGPSSetting(Context context) {
        Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // A non-Activity context can only start a screen in a new task.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
