// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had here: finds the Weibo app through the package manager.
package com.sina.weibo.sdk;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.sina.weibo.sdk.auth.WbAppInfo;

/**
 * Finds the installed Weibo package; null when absent, and its versionCode serves as the supported
 * API level.
 */
public class WeiboAppManager {
    private static final String WEIBO_PACKAGE = "com.sina.weibo";
    private static WeiboAppManager instance;
    private final Context context;

    private WeiboAppManager(Context context) {
        this.context = context;
    }

    public static synchronized WeiboAppManager getInstance(Context context) {
        if (instance == null) {
            instance = new WeiboAppManager(context.getApplicationContext());
        }
        return instance;
    }

    public WbAppInfo getWbAppInfo() {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(WEIBO_PACKAGE, 0);
            return new WbAppInfo(info.packageName, info.versionCode);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
