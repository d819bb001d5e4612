// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had here: sharing to Weibo; a returned share intent is reported as cancelled, since nothing was shared.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

public class WbShareHandler {
    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public boolean registerApp() {
        return true;
    }

    /** Nothing is sent; the result the activity gets back reports a cancelled share. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null) {
            return;
        }
        callback.onWbShareCancel();
    }
}
