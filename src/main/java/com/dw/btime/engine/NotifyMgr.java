/*
 * Builds and posts the app's Android notifications, each of which opens MainTabActivity with
 * extras describing why it was opened. Constructing an instance registers the normal and music
 * channels on API 26 and later, and every builder here posts to the normal channel, so on those
 * releases an instance must have been constructed before any of these notifications can appear.
 * Every show method returns early when the message switch in Config is off, and most then merge
 * the user's sound and vibrate settings, the caller's flags and the no-disturb period into a
 * defaults bitmask. Notifications are posted under the package name as tag plus a numeric id, and
 * removing one needs that same tag and id.
 */
package com.dw.btime.engine;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.util.Utils;

public class NotifyMgr {
    /**
     * Fixed notification id for the check-in reminder; because every reminder reuses it, a new one
     * replaces the one still showing instead of stacking beside it.
     */
    public static final int BAODOU_CHECK_IN_ID = 43707;
    public static final int BBMUSIC_NOTIFY_ID = 65450;
    /**
     * Channel ids are the keys the system files the user's channel settings under; every builder
     * in this class posts to the normal channel, so changing this string starts a fresh channel
     * and leaves the user's earlier choices behind under the old id.
     */
    public static final String NORMAL_NOTIFICATION_CHANNEL="normal_notification";
    public static final String MUSIC_NOTIFICATION_CHANNEL="music_notification";
    @TargetApi(26)
    public NotifyMgr(Context context) {
        // Notification channels exist only from API 26; on older releases the constructor does
        // nothing and sound, vibration and light come only from the builder defaults set in the
        // show methods.
        if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Context appContext = context.getApplicationContext();
            // If the system hands back no NotificationManager, neither channel is created and no
            // error is raised.
            NotificationManager mNotificationManager = (NotificationManager) appContext.getSystemService(NotificationManager.class);
            if (mNotificationManager != null) {
                Resources appResource = context.getResources();
                //普通通知
                String name = appResource.getString(R.string.channel_normal_name);
                String description = appResource.getString(R.string.channel_normal_description);
                // Display name and description come from string resources, so they follow the
                // device language at the moment of creation.
                NotificationChannel mChannel = new NotificationChannel(NORMAL_NOTIFICATION_CHANNEL, name, NotificationManager.IMPORTANCE_DEFAULT);
                mChannel.setDescription(description);
                mChannel.enableVibration(true);
                // The pattern alternates off and on durations in milliseconds: wait 200, vibrate
                // 300, then wait 200.
                mChannel.setVibrationPattern(new long[]{200, 300, 200});
                //开启指示灯
                mChannel.enableLights(true);
                // Registering a channel whose id already exists does not add a second one, so
                // constructing NotifyMgr more than once is harmless for this step.
                mNotificationManager.createNotificationChannel(mChannel);
                //音乐
                String musicName = appResource.getString(R.string.channel_music_name);
                String musicDescription = appResource.getString(R.string.channel_music_description);
                // The music channel has the same importance as the normal one but with vibration,
                // lights and sound all turned off, so anything posted to it shows without any
                // alert.
                NotificationChannel musicMusicChannel = new NotificationChannel(MUSIC_NOTIFICATION_CHANNEL, musicName, NotificationManager.IMPORTANCE_DEFAULT);
                musicMusicChannel.setDescription(musicDescription);
                musicMusicChannel.enableVibration(false);
                //关闭指示灯
                musicMusicChannel.enableLights(false);
                //不要声音
                musicMusicChannel.setSound(null, null);
                mNotificationManager.createNotificationChannel(musicMusicChannel);
            }
        }
    }
    @TargetApi(26)
    public static void jumpToNotificationChannelSetting(Context context, String channelId) {
        // Below API 26 there are no per-channel settings, so the method returns without opening
        // anything; the extras tell the settings screen which app and which channel to show.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            Intent intent = new Intent("android.settings.CHANNEL_NOTIFICATION_SETTINGS");
            intent.putExtra(Settings.EXTRA_CHANNEL_ID, channelId);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
            context.startActivity(intent);
        }
    }

    private int getNotificationIcon() {
        // Older releases fall back to the launcher icon; from API 26 a separate notification icon
        // resource is used.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return R.drawable.ic_launcher;
        }else{
            return R.drawable.ic_notification;
        }
    }

    /**
     * Shared by showNotification and showQbb6urlNotification: sound and vibration each need both
     * the user's Config switch and the caller's flag, and neither applies during the no-disturb
     * period; light depends only on the caller's flag.
     */
    @TargetApi(26)
    private void postNotification(Context context, int id, String text, boolean enableSound,
                                  boolean enableVibrate, boolean enableLight , PendingIntent pendingIntent) {
        Config config = BTEngine.singleton().getConfig();
        boolean audioOpen = config.isNotifyAudioOn();
        boolean vibrateOpen = config.isNotifyVibrateOn();
        int thisIcon =  getNotificationIcon();
        // Example: audio on, enableSound true, vibrate off, enableLight true and outside the
        // no-disturb period gives DEFAULT_SOUND | DEFAULT_LIGHTS; inside that period only
        // DEFAULT_LIGHTS remains.
        int defaults = 0;
        NotificationCompat.Builder builder=new NotificationCompat.Builder(context,NORMAL_NOTIFICATION_CHANNEL);
        builder.setWhen(System.currentTimeMillis())
        .setSmallIcon(thisIcon)
                .setContentTitle(context.getResources().getString(R.string.app_name))
                .setContentText(text);

        // The no-disturb check is evaluated separately for vibration and for sound, so each flag
        // reads the period at its own moment.
        if (vibrateOpen && enableVibrate && !Utils.isDuringNoDisturbPeriod()) {
            defaults |= Notification.DEFAULT_VIBRATE;
        }
        if (audioOpen && enableSound && !Utils.isDuringNoDisturbPeriod()) {
            defaults |= Notification.DEFAULT_SOUND;
        }
        if (enableLight) {
            defaults |= Notification.DEFAULT_LIGHTS;
        }

        // Auto-cancel removes the notification once the user taps it, so nothing has to cancel it
        // after the content intent fires.
        builder.setDefaults(defaults)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);
        final NotificationManager mNotificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if(mNotificationManager != null) {
            // The package-name tag together with the id identifies the notification; posting again
            // with the same pair replaces the earlier one rather than adding another.
            mNotificationManager.notify(getAppPackage(context), id, builder.build());
        }
    }

    /**
     * Shows a push message; the type is both an intent extra and the notification id, so two
     * pushes of the same type replace each other on screen. Any exception is printed and
     * swallowed, so the caller never sees a failure.
     */
    public void showNotification(Context context, int type, String text, boolean enableSound,
                                 boolean enableVibrate, boolean enableLight, int actionType, String pushChannel, String logTrackInfo, int msgGroupType, long msgGroupId) {
        try {
            // Reach is logged only when a push channel is given, and before the message switch is
            // checked, so it is counted even when the user has notifications turned off.
            if (!TextUtils.isEmpty(pushChannel)) {
                AliAnalytics.logPushV3("System_Message", "Reach", logTrackInfo, AliAnalytics.getPushLogExtInfo(pushChannel,
                        type + "", actionType + ""));
            }
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }
            // The intent carries the push metadata and message-group fields to MainTabActivity,
            // with "fromnotification" set to true.
            Intent noti_intent = new Intent(context, MainTabActivity.class);
            noti_intent.putExtra("type", type);
            noti_intent.putExtra("action_type", actionType);
            noti_intent.putExtra("push_channel", pushChannel);
            noti_intent.putExtra("push_logtrackinfo", logTrackInfo);
            // NEW_TASK is needed because the context may not be an Activity; CLEAR_TOP brings an
            // existing MainTabActivity to the front instead of stacking another on top.
            noti_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            noti_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            noti_intent.putExtra("msg_group_id", msgGroupId);
            noti_intent.putExtra("msg_group_type", msgGroupType);
            noti_intent.putExtra("fromnotification", true);
            // A unique timestamp action makes each intent differ for intent matching, which
            // ignores extras; without it every call with request code 0 would share one
            // PendingIntent, and FLAG_UPDATE_CURRENT would rewrite the extras of notifications
            // already showing.
            noti_intent.setAction(String.valueOf(System.currentTimeMillis()));
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, noti_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Building and posting are delegated so that the defaults logic here matches the other
            // push path.
            postNotification(context, type, text, enableSound, enableVibrate, enableLight, contentIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as showNotification, but reach is logged even when pushChannel is empty, and alpha
     * travels to MainTabActivity as the "notification_qbb6url" extra.
     */
    public void showQbb6urlNotification(Context context, int type, String text, String alpha, boolean enableSound,
                                        boolean enableVibrate, boolean enableLight, int actionType,
                                        String pushChannel, String logTrackInfo, int msgGroupType, long msgGroupId) {
        try {
            AliAnalytics.logPushV3("System_Message", "Reach", logTrackInfo, AliAnalytics.getPushLogExtInfo(pushChannel,
                    type + "", actionType + ""));
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }
            Intent noti_intent = new Intent(context, MainTabActivity.class);
            noti_intent.putExtra("type", type);
            noti_intent.putExtra("action_type", actionType);
            noti_intent.putExtra("push_channel", pushChannel);
            noti_intent.putExtra("push_logtrackinfo", logTrackInfo);
            // The only difference from showNotification's intent is this extra.
            noti_intent.putExtra("notification_qbb6url", alpha);
            noti_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            noti_intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            noti_intent.putExtra("msg_group_id", msgGroupId);
            noti_intent.putExtra("msg_group_type", msgGroupType);
            noti_intent.putExtra("fromnotification", true);
            noti_intent.setAction(String.valueOf(System.currentTimeMillis()));
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, noti_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            postNotification(context, type, text, enableSound, enableVibrate, enableLight, contentIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }



    /**
     * Builds the notification inline instead of going through postNotification; newsId serves both
     * as the notification id and as the "type" extra.
     */
    public void showNewsNotification(Context context, int newsId, String title, boolean enableSound,
                                     boolean enableVibrate, boolean enableLight, int actionType, String pushChannel,
                                     String logTrackInfo, int msgGroupType, long msgGroupId) {
        try {
            // Reach is logged only for a non-empty push channel, and before the switch check, as
            // in showNotification.
            if (!TextUtils.isEmpty(pushChannel)) {
                AliAnalytics.logPushV3("System_Message", "Reach", logTrackInfo, AliAnalytics.getPushLogExtInfo(pushChannel,
                        newsId + "", actionType + ""));
            }
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }

            boolean audioOpen = config.isNotifyAudioOn();
            boolean vibrateOpen = config.isNotifyVibrateOn();

            int thisIcon =  getNotificationIcon();
            NotificationCompat.Builder builder=new NotificationCompat.Builder(context,NORMAL_NOTIFICATION_CHANNEL);
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(thisIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(title)
                    .setAutoCancel(true);
            int defaults = 0;
            // Same rule as postNotification: the Config switch, the caller flag and the no-disturb
            // period must all allow it.
            if (vibrateOpen && enableVibrate && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (audioOpen && enableSound && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (enableLight) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }
            Intent noti_intent = new Intent(context, MainTabActivity.class);
            // Only CLEAR_TOP is added here, unlike the push paths, which also add NEW_TASK.
            noti_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            noti_intent.putExtra("msg_group_id", msgGroupId);
            noti_intent.putExtra("msg_group_type", msgGroupType);
            noti_intent.putExtra("fromnotification", true);
            // Extra found only on this path; it sits next to the usual group and push-tracking
            // extras.
            noti_intent.putExtra("im_from_share_need_refresh", true);
            noti_intent.putExtra("type", newsId);
            noti_intent.putExtra("action_type", actionType);
            noti_intent.putExtra("push_channel", pushChannel);
            noti_intent.putExtra("push_logtrackinfo", logTrackInfo);
            noti_intent.setAction(String.valueOf(System.currentTimeMillis()));
            // Request code 0 is shared with the other push paths; the timestamp action keeps this
            // PendingIntent separate from theirs.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, noti_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setDefaults(defaults)
                    .setContentIntent(contentIntent);
            final NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mNotificationManager != null) {
                // Tagged with the package name, so a later news notification with the same newsId
                // replaces this one.
                mNotificationManager.notify(getAppPackage(context), newsId, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Upload-failure notice with no alert settings: setDefaults is never called, so no sound,
     * vibration or light flags are requested, whatever the user's Config says.
     */
    public void showUploadFailNotification(Context context, int id, String text, long classOrBabyId, boolean isLitClass) {
        try {
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }
            int thisIcon =  getNotificationIcon();
            NotificationCompat.Builder builder=new NotificationCompat.Builder(context,NORMAL_NOTIFICATION_CHANNEL);
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(thisIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setAutoCancel(true);

            // No push-tracking or group extras are attached, only the id that applies and the
            // "fromnotification" marker.
            Intent noti_intent = new Intent(context, MainTabActivity.class);
            // classOrBabyId is passed as "lit_class_id" when isLitClass is true, otherwise as "bid".
            if(isLitClass)
                noti_intent.putExtra("lit_class_id", classOrBabyId);
            else
                noti_intent.putExtra("bid", classOrBabyId);
            noti_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            noti_intent.putExtra("fromnotification", true);
            // The timestamp action keeps this request-code-0 PendingIntent separate from earlier
            // ones.
            noti_intent.setAction(String.valueOf(System.currentTimeMillis()));
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, noti_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            final NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mNotificationManager != null) {
                mNotificationManager.notify(getAppPackage(context), id, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Vaccination reminder: the caller has no sound, vibrate or light flags, so the Config
     * switches and the no-disturb period alone decide sound and vibration, and light is always
     * requested.
     */
    public void showVaccPrompt(Context context, int id, String text, long bid, long time, boolean hasVacc, boolean sign) {
        try {
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }

            boolean audioOpen = config.isNotifyAudioOn();
            boolean vibrateOpen = config.isNotifyVibrateOn();
            // A second gate after the global switch: the reminder is dropped when
            // Utils.isNotifyClosed reports key "1" closed; showPCarePrompt checks the same key.
            if(Utils.isNotifyClosed("1"))
                return;
            int thisIcon =  getNotificationIcon();
            NotificationCompat.Builder builder=new NotificationCompat.Builder(context,NORMAL_NOTIFICATION_CHANNEL);
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(thisIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setAutoCancel(true);
            int defaults = 0;
            if (vibrateOpen && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (audioOpen && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            // Light is added without any condition, unlike sound and vibration.
            defaults |= Notification.DEFAULT_LIGHTS;

            Intent noti_intent = new Intent(context, MainTabActivity.class);
            noti_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            noti_intent.putExtra("from_vacc_noti", true);
            // "need_to_vacc" is put only when hasVacc is false, so when hasVacc is true the extra
            // is simply absent rather than false.
            if(!hasVacc)
                noti_intent.putExtra("need_to_vacc", true);
            // The reminder time and baby id travel with the intent so the tapped notification
            // refers to this specific reminder.
            noti_intent.putExtra("alarm_vacc_time", time);
            noti_intent.putExtra("bid", bid);
            noti_intent.setAction(String.valueOf(System.currentTimeMillis()));
            // The reminder id is the request code, so reminders with different ids get separate
            // PendingIntents even apart from the timestamp action.
            PendingIntent contentIntent = PendingIntent.getActivity(context, id, noti_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setDefaults(defaults)
                    .setContentIntent(contentIntent);
            final NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mNotificationManager != null) {
                mNotificationManager.notify(getAppPackage(context), id, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Follows showVaccPrompt: same gate on key "1", same alert rules and the same "from_vacc_noti"
     * marker, but without the baby id, time or need flag.
     */
    public void showPCarePrompt(Context context, int id, String text, boolean sign) {
        try {
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }

            boolean audioOpen = config.isNotifyAudioOn();
            boolean vibrateOpen = config.isNotifyVibrateOn();
            // Shares key "1" with the vaccination reminder, so one closed setting silences both.
            if(Utils.isNotifyClosed("1"))
                return;
            int thisIcon =  getNotificationIcon();
            NotificationCompat.Builder builder=new NotificationCompat.Builder(context,NORMAL_NOTIFICATION_CHANNEL);
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(thisIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setAutoCancel(true);
            int defaults = 0;
            if (vibrateOpen && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (audioOpen && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            defaults |= Notification.DEFAULT_LIGHTS;

            Intent noti_intent = new Intent(context, MainTabActivity.class);
            noti_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // Reuses the vaccination marker extra, so on the receiving side this intent looks like
            // a vaccination notification that has no baby id.
            noti_intent.putExtra("from_vacc_noti", true);
            noti_intent.setAction(String.valueOf(System.currentTimeMillis()));
            PendingIntent contentIntent = PendingIntent.getActivity(context, id, noti_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setDefaults(defaults)
                    .setContentIntent(contentIntent);
            final NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mNotificationManager != null) {
                mNotificationManager.notify(getAppPackage(context), id, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Birth reminder with the same alert rules as the vaccination one, but without the
     * isNotifyClosed gate and without any extras beyond the timestamp action.
     */
    public void showBirthPrompt(Context context, int id, String text, boolean hasVacc) {
        try {
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }

            boolean audioOpen = config.isNotifyAudioOn();
            boolean vibrateOpen = config.isNotifyVibrateOn();
            int thisIcon =  getNotificationIcon();
            NotificationCompat.Builder builder=new NotificationCompat.Builder(context,NORMAL_NOTIFICATION_CHANNEL);
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(thisIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setAutoCancel(true);
            int defaults = 0;
            if (vibrateOpen && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (audioOpen && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            defaults |= Notification.DEFAULT_LIGHTS;

            Intent noti_intent = new Intent(context, MainTabActivity.class);
            noti_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            noti_intent.setAction(String.valueOf(System.currentTimeMillis()));
            // The reminder id doubles as the request code, as in the other reminder methods.
            PendingIntent contentIntent = PendingIntent.getActivity(context, id, noti_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setDefaults(defaults)
                    .setContentIntent(contentIntent);
            final NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mNotificationManager != null) {
                mNotificationManager.notify(getAppPackage(context), id, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Photo reminder that requests only the light default, so the user's sound and vibrate
     * switches have no effect on it.
     */
    public void showTakeAndUploadPhotoNotification(Context context, int id, String text) {
        try {
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }
            int thisIcon =  getNotificationIcon();
            NotificationCompat.Builder builder=new NotificationCompat.Builder(context,NORMAL_NOTIFICATION_CHANNEL);
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(thisIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setAutoCancel(true)
                    .setDefaults(Notification.DEFAULT_LIGHTS);
            Intent noti_intent = new Intent(context, MainTabActivity.class);
            noti_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            noti_intent.setAction(String.valueOf(System.currentTimeMillis()));
            // Request code id plus the timestamp action keeps this PendingIntent separate from
            // those of other notifications.
            PendingIntent contentIntent = PendingIntent.getActivity(context, id, noti_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setContentIntent(contentIntent);
            final NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mNotificationManager != null) {
                mNotificationManager.notify(getAppPackage(context), id, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Growth reminder gated on key "2" of Utils.isNotifyClosed, independent of the key "1" used by
     * the vaccination and care reminders.
     */
    public void showAddGrowthPrompt(Context context, int id, String text) {
        try {
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }

            boolean audioOpen = config.isNotifyAudioOn();
            boolean vibrateOpen = config.isNotifyVibrateOn();
            if(Utils.isNotifyClosed("2"))
                return;
            int thisIcon =  getNotificationIcon();

            NotificationCompat.Builder builder=new NotificationCompat.Builder(context,NORMAL_NOTIFICATION_CHANNEL);
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(thisIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setAutoCancel(true);
            // Sound and vibration follow only the Config switches and the no-disturb period; light
            // is always requested.
            int defaults = 0;
            if (vibrateOpen && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (audioOpen && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            defaults |= Notification.DEFAULT_LIGHTS;

            // This intent targets MainTabActivity and carries no extras; only the timestamp
            // action is set.
            Intent noti_intent = new Intent(context, MainTabActivity.class);
            noti_intent.setAction(String.valueOf(System.currentTimeMillis()));
            PendingIntent contentIntent = PendingIntent.getActivity(context, id, noti_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            // Defaults and the content intent are applied together once the intent is ready.
            builder.setDefaults(defaults)
                    .setContentIntent(contentIntent);
            final NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mNotificationManager != null) {
                mNotificationManager.notify(getAppPackage(context), id, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Mall notice whose alerts follow the same caller-flag rules as postNotification; tapping it
     * hands the url to MainTabActivity.
     */
    public void showMallNotice(Context context, int id, String text, boolean enableSound,
                               boolean enableVibrate, boolean enableLight, String url) {
        try {
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }

            boolean audioOpen = config.isNotifyAudioOn();
            boolean vibrateOpen = config.isNotifyVibrateOn();
            int thisIcon =  getNotificationIcon();
            NotificationCompat.Builder builder=new NotificationCompat.Builder(context,NORMAL_NOTIFICATION_CHANNEL);

            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(thisIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(text)
                    .setAutoCancel(true);

            int defaults = 0;
            if (vibrateOpen && enableVibrate && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (audioOpen && enableSound && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (enableLight) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }
            Intent noti_intent = new Intent(context, MainTabActivity.class);
            // A fixed action_type is used here instead of a caller-supplied one, and no
            // push-tracking extras are attached.
            noti_intent.putExtra("action_type", -1000);
            noti_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            noti_intent.putExtra("fromnotification", true);
            noti_intent.putExtra("url", url);
            noti_intent.setAction(String.valueOf(System.currentTimeMillis()));
            // Request code 0 with the timestamp action, so each mall notice keeps its own url even
            // while an older one is still showing.
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, noti_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setDefaults(defaults)
                    .setContentIntent(contentIntent);
            final NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mNotificationManager != null) {
                // The caller chooses the id, so reusing an id replaces the earlier mall notice.
                mNotificationManager.notify(getAppPackage(context), id, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Task notice whose text is a fixed string resource rather than a parameter; the qbb6url goes
     * to MainTabActivity in the same extra that showQbb6urlNotification uses.
     */
    public void showTaskNotice(Context context, int id, boolean enableSound,
                               boolean enableVibrate, boolean enableLight, String notification_qbb6url) {
        try {
            Config config = BTEngine.singleton().getConfig();
            if (!config.isNofiMsgOn()) {
                return;
            }
            boolean audioOpen = config.isNotifyAudioOn();
            boolean vibrateOpen = config.isNotifyVibrateOn();
            int thisIcon =  getNotificationIcon();

            NotificationCompat.Builder builder=new NotificationCompat.Builder(context,NORMAL_NOTIFICATION_CHANNEL);
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(thisIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(context.getResources().getString(R.string.str_parentv3_alarm_title))
                    .setAutoCancel(true);

            int defaults = 0;
            // The caller's flags, the Config switches and the no-disturb period must all allow an
            // alert, as in postNotification.
            if (vibrateOpen && enableVibrate && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_VIBRATE;
            }
            if (audioOpen && enableSound && !Utils.isDuringNoDisturbPeriod()) {
                defaults |= Notification.DEFAULT_SOUND;
            }
            if (enableLight) {
                defaults |= Notification.DEFAULT_LIGHTS;
            }
            Intent noti_intent = new Intent(context, MainTabActivity.class);
            noti_intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            noti_intent.putExtra("fromnotification", true);
            // Passed even when null; the extra is then present but empty.
            noti_intent.putExtra("notification_qbb6url", notification_qbb6url);
            noti_intent.setAction(String.valueOf(System.currentTimeMillis()));
            PendingIntent contentIntent = PendingIntent.getActivity(context, 0, noti_intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            builder.setDefaults(defaults)
                    .setContentIntent(contentIntent);
            final NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mNotificationManager != null) {
                mNotificationManager.notify(getAppPackage(context), id, builder.build());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Check-in reminder: it is skipped when today's check-in is already recorded, when the
     * reminder alarm is off, or when the message switch is off, in that order. These checks run
     * outside the try, so any exception they raise reaches the caller.
     */
    public void showBaodouCheckInNotice(Context context) {
        SpMgr spMgr = BTEngine.singleton().getSpMgr();
        // A missing SpMgr or AlarmMgr is treated like a reason to skip, so nothing is posted while
        // the engine has not set them up.
        if (spMgr == null || spMgr.isBaodouCheckInToday())
            return;
        AlarmMgr am = BTEngine.singleton().getAlarmMgr();
        if (am == null || !am.isBaodouCheckInEnable())
            return;

        Config config = BTEngine.singleton().getConfig();
        if (!config.isNofiMsgOn()) {
            return;
        }

        try {
            boolean audioOpen = config.isNotifyAudioOn();
            boolean vibrateOpen = config.isNotifyVibrateOn();

            int thisIcon =  getNotificationIcon();
            NotificationCompat.Builder builder=new NotificationCompat.Builder(context,NORMAL_NOTIFICATION_CHANNEL);
            builder.setWhen(System.currentTimeMillis())
                    .setSmallIcon(thisIcon)
                    .setContentTitle(context.getResources().getString(R.string.app_name))
                    .setContentText(context.getResources().getString(R.string.remind_to_get_baodou))
                    .setAutoCancel(true);

            // The order in which bits are ORed does not matter; light is always on, while sound
            // and vibration each need their Config switch and must fall outside the no-disturb
            // period.
            int defaults = 0;
            if(audioOpen && !Utils.isDuringNoDisturbPeriod())
                defaults |= Notification.DEFAULT_SOUND;
            defaults |= Notification.DEFAULT_LIGHTS;
            if(vibrateOpen && !Utils.isDuringNoDisturbPeriod())
                defaults |= Notification.DEFAULT_VIBRATE;

            // The intent comes from AlarmMgr; FLAG_CANCEL_CURRENT discards any earlier
            // PendingIntent that matches it before making a new one, so an older reminder's tap
            // target stops working.
            PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, AlarmMgr.buildBaodouIntent(context), PendingIntent.FLAG_CANCEL_CURRENT);
            builder.setDefaults(defaults)
                    .setContentIntent(pendingIntent);
            final NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mNotificationManager != null) {
                // The fixed BAODOU_CHECK_IN_ID means a new reminder replaces any check-in reminder
                // still showing.
                mNotificationManager.notify(getAppPackage(context), BAODOU_CHECK_IN_ID, builder.build());
            }

            // Reach is logged only after posting succeeds; an exception while building or posting
            // skips the log.
            AliAnalytics.logPushV3("System_Message", "Reach", null,
                    AliAnalytics.getPregnantLogExtInfo("bean"));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a fixed list of notification ids under the package tag plus one untagged id; ids not
     * listed, such as BAODOU_CHECK_IN_ID or push types, stay on screen.
     */
    public void cancelAll(Context context) {
        try {
            final NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mNotificationManager != null) {
                //清除各类提醒通知
                mNotificationManager.cancel(1001);
                mNotificationManager.cancel(getAppPackage(context), 10001);
                mNotificationManager.cancel(getAppPackage(context), 10002);
                mNotificationManager.cancel(getAppPackage(context), 10000);
                mNotificationManager.cancel(getAppPackage(context), 10003);
                mNotificationManager.cancel(getAppPackage(context), 10005);
                mNotificationManager.cancel(getAppPackage(context), 10007);
                mNotificationManager.cancel(getAppPackage(context), 10006);
                mNotificationManager.cancel(getAppPackage(context), 10004);
                // Id 0 is cancelled under the package tag like the rest of the list.
                mNotificationManager.cancel(getAppPackage(context), 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Removes a single notification by id alone; a cancel without a tag matches only notifications
     * posted with a null tag, while every notify in this class uses the package name as tag.
     */
    public void cancelAll(Context context, int id) {
        try {
            final NotificationManager mNotificationManager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            if(mNotificationManager != null) {
                mNotificationManager.cancel(id);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The package name is the tag for every notify and for the tagged cancels, so a notification
     * posted here is identified by this tag together with its id.
     */
    private static String getAppPackage(Context context) {
        return context.getPackageName();
    }
}
