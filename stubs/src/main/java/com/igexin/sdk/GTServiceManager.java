// Stand-in for the Getui push SDK (com.igexin.sdk), which can't be had here: the service manager that runs the push connection inside the app's push service; there is no push server here, so it keeps no connection.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

public class GTServiceManager {
    private static final GTServiceManager INSTANCE = new GTServiceManager();
    private Context context;

    public static GTServiceManager getInstance() {
        return INSTANCE;
    }

    public void onCreate(Context context) {
        this.context = context.getApplicationContext();
    }

    /** Keeps the service alive until stopped, as the push service asks. */
    public int onStartCommand(Service service, Intent intent, int flags, int startId) {
        return Service.START_STICKY;
    }

    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onDestroy() {
        context = null;
    }

    public void onLowMemory() {
    }
}
