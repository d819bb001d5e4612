// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had here: Weibo sign-in; no Weibo service answers here, so it never signs in.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.auth.WbAuthListener;
import com.sina.weibo.sdk.auth.WbConnectErrorMessage;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorize(WbAuthListener listener) {
        if (listener != null) {
            listener.onFailure(new WbConnectErrorMessage("-1", "Weibo is not available"));
        }
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
