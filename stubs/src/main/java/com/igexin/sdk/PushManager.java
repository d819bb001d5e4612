// Stand-in for the Getui push SDK (com.igexin.sdk), which can't be had here: starts and stops the push service; once started with the app's intent service, it hands that service the app's client id, as Getui does after registration (there is no push server here, so no message follows).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> intentService;
    private boolean started;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userPushService) {
        started = true;
        sendClientId(context);
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
        this.intentService = intentService;
        sendClientId(context);
    }

    public void stopService(Context context) {
        started = false;
    }

    /** The client id is Getui's for this app on this device. */
    private void sendClientId(Context context) {
        if (!started || intentService == null) {
            return;
        }
        String device = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String clientId = UUID.nameUUIDFromBytes((context.getPackageName() + "/" + device).getBytes(StandardCharsets.UTF_8))
                .toString().replace("-", "");
        context.startService(new Intent(context, intentService).putExtra("clientid", clientId));
    }
}
