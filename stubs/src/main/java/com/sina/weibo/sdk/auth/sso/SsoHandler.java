// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had here: Weibo sign-in; no Weibo service answers here, so it never signs in.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity) {
        this.activity = activity;
    }

    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
