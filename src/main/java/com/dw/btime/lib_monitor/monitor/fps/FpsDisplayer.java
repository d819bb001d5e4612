/*
 * Turns slow-dispatch reports into notifications, acting as both a bound and a started Service.
 * FpsMonitor binds to it and reaches this instance through LocalBinder. sendDisplayAction packs
 * the level and time window into an intent and starts the service itself. onStartCommand then
 * reads those extras, builds a title from the level and duration, and posts a notification whose
 * tap opens FpsDisplayActivity with that title and the collected stack text. Notification ids come
 * from one static counter that a lock guards and all instances share.
 */
package com.dw.btime.lib_monitor.monitor.fps;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dw.btime.lib_monitor.R;

import unnamed.FpsDumper;

public class FpsDisplayer extends Service {

    /**
     * Returned from onBind so that a client in the same process can cast the IBinder and call
     * methods directly on this running service instance.
     */
    class LocalBinder extends Binder {
        FpsDisplayer getService() {
            return FpsDisplayer.this;
        }
    }

    private LocalBinder binder = new LocalBinder();

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or any other action is ignored, so only the display action produces a
        // notification.
        if(intent != null) {
            String action = intent.getAction();
            if(TextUtils.equals(action, "com.dw.btime.engine.monitor.fps.action.display")) {
                // A missing level falls back to 2, shown as "fps-normal", and missing times fall
                // back to 0.
                int level = intent.getIntExtra("display_level", 2);
                long startTime = intent.getLongExtra("display_start_time", 0);
                long endTime = intent.getLongExtra("display_end_time", 0);
                // The notification body is the stack text FpsDumper.collectStacks returns for the
                // window from startTime to endTime.
                String stack = FpsDumper.collectStacks(startTime, endTime);
                String title = "";
                switch (level) {
                    case 1:
                        title = "fps-low";
                        break;
                    case 2:
                        title = "fps-normal";
                        break;
                    case 3:
                        title = "fps-danger";
                        break;
                    case 4:
                        title = "fps-alarm";
                        break;
                    default:
                        title = "fps-normal";
                        break;
                }
                // Example: level 3 with start 1000 and end 1450 gives the title "fps-danger, cost
                // = 450ms".
                title += ", cost = " + (endTime - startTime) +"ms";
                showNotification(title, stack);
            }

        }
        // START_NOT_STICKY means the system will not recreate the service to redeliver an intent
        // after it is killed.
        return START_NOT_STICKY;
    }

    private static final Object lock = new Object();
    /**
     * Last id handed out; it is static, so it persists across service instances.
     */
    private static int sequence = 0;

    /**
     * Yields ids from 1 to 0x00FFFFFF. When sequence has reached 0x00FFFFFF it is reset to 0, and
     * the increment then returns 1, so an id is never zero or negative.
     */
    private static int nextNotificationId() {
        synchronized (lock) {
            if (sequence >= 0x00FFFFFF) {
                sequence = 0;
            }
            sequence++;
            return sequence;
        }
    }

    /**
     * Sends the report through startService so the work runs in onStartCommand. Any exception
     * while starting is printed and that report is dropped.
     */
    public void sendDisplayAction(int level, long startTime, long endTime) {
        try {
            Intent intent = new Intent(this, FpsDisplayer.class);
            intent.setAction("com.dw.btime.engine.monitor.fps.action.display");
            intent.putExtra("display_level", level);
            intent.putExtra("display_start_time", startTime);
            intent.putExtra("display_end_time", endTime);
            startService(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showNotification(String tag, String message) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, FpsMonitor.MONITOR_NOTIFICATION_CHANNEL);
        // Below Android O the launcher icon is used as the small icon; from O onward the dedicated
        // notification icon is used.
        builder.setWhen(System.currentTimeMillis()).setSmallIcon(Build.VERSION.SDK_INT < Build.VERSION_CODES.O ?
                R.drawable.ic_launcher : R.drawable.ic_notification)
                .setContentTitle(tag).setContentText(message);
        // Every notification uses its own id as the request code with FLAG_UPDATE_CURRENT, so each
        // keeps its own PendingIntent whose extras hold that notification's tag and message.
        int notificationId = nextNotificationId();
        PendingIntent pendingIntent = PendingIntent
                .getActivity(this, notificationId, FpsDisplayActivity.buildIntent(this, tag, message), PendingIntent.FLAG_UPDATE_CURRENT);
        // Lights, sound and vibration use the system defaults, and auto-cancel removes the
        // notification once it is tapped.
        builder.setDefaults(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                .setAutoCancel(true).setContentIntent(pendingIntent);

        NotificationManager nm = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        if(nm != null) {
            // The package name serves as the tag; combined with a fresh id, each report posts a
            // new notification instead of replacing an earlier one.
            nm.notify(this.getPackageName(), notificationId, builder.build());
        }
    }

}
