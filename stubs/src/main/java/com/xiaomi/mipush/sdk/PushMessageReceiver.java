// Stand-in for Xiaomi push (com.xiaomi), which can't be had here: the receiver of push callbacks; a command result (the registration) goes to onReceiveRegisterResult and onCommandResult; a notification message (MESSAGE_ARRIVED) is shown in the shade and handed to onNotificationMessageArrived, and a tap on it to onNotificationMessageClicked; another message broadcast to onReceivePassThroughMessage.
package com.xiaomi.mipush.sdk;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * A command extra is checked first, then a content extra; within content, the clicked flag beats
 * the action, and an intent with neither extra is ignored.
 */
public abstract class PushMessageReceiver extends BroadcastReceiver {
    static final String ACTION_RECEIVE_MESSAGE = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    static final String ACTION_MESSAGE_ARRIVED = "com.xiaomi.mipush.MESSAGE_ARRIVED";
    static final String KEY_COMMAND = "key_command";
    private static final String KEY_CLICKED = "key_clicked";
    private static final String CHANNEL = "mipush";
    private static int shown;

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null && intent.getSerializableExtra(KEY_COMMAND) instanceof MiPushCommandMessage) {
            MiPushCommandMessage command = (MiPushCommandMessage) intent.getSerializableExtra(KEY_COMMAND);
            if (MiPushClient.COMMAND_REGISTER.equals(command.getCommand())) {
                onReceiveRegisterResult(context, command);
            }
            onCommandResult(context, command);
        } else if (intent != null && intent.hasExtra("content")) {
            MiPushMessage message = new MiPushMessage(intent.getStringExtra("content"));
            if (intent.getBooleanExtra(KEY_CLICKED, false)) {
                onNotificationMessageClicked(context, message);
            } else if (ACTION_MESSAGE_ARRIVED.equals(intent.getAction())) {
                show(context, intent);
                onNotificationMessageArrived(context, message);
            } else {
                onReceivePassThroughMessage(context, message);
            }
        }
    }

    /** The notification message in the shade, with its title and description; its tap comes back to this receiver. */
    private void show(Context context, Intent message) {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Mi push", NotificationManager.IMPORTANCE_DEFAULT));
        // The counter serves as both notification id and PendingIntent request code, so each
        // message keeps its own entry and its own tap extras; it restarts with the process.
        int id = ++shown;
        Intent tap = new Intent(ACTION_RECEIVE_MESSAGE).setClass(context, getClass())
                .putExtra("content", message.getStringExtra("content")).putExtra(KEY_CLICKED, true);
        int icon = context.getApplicationInfo().icon;
        Notification n = new Notification.Builder(context, CHANNEL)
                .setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
                .setContentTitle(message.getStringExtra("title"))
                .setContentText(message.getStringExtra("description"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getBroadcast(context, id, tap, PendingIntent.FLAG_IMMUTABLE))
                .build();
        nm.notify(CHANNEL, id, n);
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
