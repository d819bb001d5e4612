// Stand-in for Xiaomi push (com.xiaomi), which can't be had here: registers with the push service, which hands the app its registration id as the real service does, in a command result broadcast to the app's PushMessageReceiver; there is no push server here, so a message comes only as the service's broadcast that a run sends (see PushMessageReceiver).
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.UUID;

public class MiPushClient {
    public static final String COMMAND_REGISTER = "register";

    /** The registration id is the service's for this app (appId, appKey) on this device. */
    public static void registerPush(Context context, String appId, String appKey) {
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String regId = UUID.nameUUIDFromBytes((appId + "/" + appKey + "/" + context.getPackageName() + "/" + device)
                .getBytes(StandardCharsets.UTF_8)).toString();
        Intent result = new Intent(PushMessageReceiver.ACTION_RECEIVE_MESSAGE);
        result.setPackage(context.getPackageName());
        result.putExtra(PushMessageReceiver.KEY_COMMAND,
                new MiPushCommandMessage(COMMAND_REGISTER, Collections.singletonList(regId), 0L));
        context.sendBroadcast(result);
    }
}
