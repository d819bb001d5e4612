// Stand-in for the Getui push SDK (com.igexin.sdk), which can't be had here: starts and stops the push service; there is no push server here.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Class<?> intentService;
    private boolean started;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    public void initialize(Context context, Class<?> userPushService) {
        started = true;
    }

    public void registerPushIntentService(Context context, Class<?> intentService) {
        this.intentService = intentService;
    }

    public void stopService(Context context) {
        started = false;
    }
}
