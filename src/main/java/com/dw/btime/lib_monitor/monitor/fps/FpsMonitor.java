/*
 * Measures how long each main-thread dispatch takes and reports the slow ones. init installs an
 * FpsPrinter as the main Looper's message logger and registers this monitor as its callback.
 * onPrinterStart and onPrinterEnd then bracket each measured span, using the shared startTime
 * field and the FpsDumper sampler. Spans that FrameTimeLevel classes as slow or frozen are
 * forwarded as level 3 or 4 to FpsDisplayer. That only happens once the service bind has connected
 * and set the displayer.
 */
package com.dw.btime.lib_monitor.monitor.fps;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;

import unnamed.FpsDumper;
import unnamed.FrameTimeLevel;

public class FpsMonitor implements FpsPrinterCallback {

    /**
     * Created lazily on the first geInstance call.
     */
    private static FpsMonitor instance;
    private FpsDumper sampler;
    private long startTime;
    /**
     * Stays null until the service connection delivers the binder, so any report made before then
     * is silently dropped.
     */
    private FpsDisplayer displayer;
    /**
     * Channel id that FpsDisplayer also passes to its notification builder.
     */
    public static final String MONITOR_NOTIFICATION_CHANNEL = "btime_monitor_notification";

    public static FpsMonitor geInstance() {
        if (instance == null) {
            instance = new FpsMonitor();
        }
        return instance;
    }

    private FpsMonitor() {}

    /**
     * Intended to be called once; a second call replaces the main Looper's logger and binds the
     * service again.
     */
    public void init(final Context context) {
        FpsPrinter printer = new FpsPrinter();
        printer.setFpsPrinterCallback(this);
        Looper.getMainLooper().setMessageLogging(printer);
        sampler = new FpsDumper();
        ServiceConnection connection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                // The channel is created here, before displayer is set, so it already exists when
                // the first notification is posted.
                createNotificationChannel(context);
                FpsDisplayer.LocalBinder binder = (FpsDisplayer.LocalBinder) service;
                displayer = binder.getService();
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
            }
        };
        Intent intent = new Intent(context, FpsDisplayer.class);
        // BIND_AUTO_CREATE creates the service if it is not already running.
        context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
    }

    private void createNotificationChannel(Context context) {
        // Notification channels exist only from Android O onward; on older versions
        // NotificationCompat ignores the channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager notificationManager = (NotificationManager) context
                    .getApplicationContext().getSystemService(NotificationManager.class);
            if (notificationManager != null) {
                NotificationChannel channel = new NotificationChannel(MONITOR_NOTIFICATION_CHANNEL,
                        "btime_monitor_push", NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription("btime_monitor_message_push");
                channel.enableVibration(true);
                channel.setVibrationPattern(new long[]{200, 300, 200});
                channel.enableLights(true);
                // Registering a channel whose id already exists does not reset user-changed
                // settings such as importance or vibration.
                notificationManager.createNotificationChannel(channel);
            }
        }

    }

    @Override
    public void onPrinterStart() {
        // elapsedRealtime is monotonic, so a wall-clock change cannot distort the measured cost.
        startTime = SystemClock.elapsedRealtime();
        sampler.start();
    }

    @Override
    public void onPrinterEnd() {
        long endTime = SystemClock.elapsedRealtime();
        sampler.stop();
        long cost = endTime - startTime;
        // Costs that are fast or normal are not reported. A slow cost is sent as level 3
        // ("fps-danger") and a frozen cost as level 4 ("fps-alarm"). If no check matches, nothing
        // is sent. The same start and end times are passed along so the displayer can collect
        // stacks for exactly that span.
        if (!FrameTimeLevel.isFast(cost) && !FrameTimeLevel.isNormal(cost)) {
            if (FrameTimeLevel.isSlow(cost)) {
                sendDisplayAction(3, startTime, endTime);
            } else if (FrameTimeLevel.isFrozen(cost)) {
                sendDisplayAction(4, startTime, endTime);
            }
        }
    }

    private void sendDisplayAction(int level, long startTime, long endTime) {
        if(displayer != null) {
            displayer.sendDisplayAction(level, startTime, endTime);
        }
    }

}
