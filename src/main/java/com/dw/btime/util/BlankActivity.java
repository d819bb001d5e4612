/*
 * One static weak reference links the screen-state receiver to the live instance. onCreate shrinks
 * the window to 1×1 px at the top-left corner and records itself. The receiver starts the activity
 * on screen-off and finishes the recorded one on screen-on, and onDestroy forgets it.
 */
package com.dw.btime.util;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

/**
 * A one-pixel screen shown while the display is off, so that uploads keep the app in the
 * foreground; ScreenReceiver opens it when the screen goes off and closes it when it comes on.
 */
public class BlankActivity extends Activity {
    private static WeakReference<BlankActivity> current;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);
        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.width = 1;
        params.height = 1;
        window.setAttributes(params);
        // Weak, so the static field never keeps a destroyed activity alive.
        current = new WeakReference<>(this);
    }

    @Override
    protected void onDestroy() {
        // Cleared only when it still points at this instance, so a newer instance created before
        // this one is destroyed stays reachable for the screen-on finish.
        if (current != null && current.get() == this) {
            current = null;
        }
        super.onDestroy();
    }

    public static class ScreenReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
                Intent blank = new Intent(context, BlankActivity.class);
                // A receiver's context is not an activity, so starting an activity from it needs
                // NEW_TASK.
                blank.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(blank);
            } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
                // Nothing happens when no instance is alive or it has already been collected.
                BlankActivity activity = current == null ? null : current.get();
                if (activity != null) {
                    activity.finish();
                }
            }
        }
    }
}
