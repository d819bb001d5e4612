// Stand-in for the QQ SDK (com.tencent.tauth), which can't be had here: QQ sign-in and share. A share is taken as the installed QQ app takes it: kept (shares(), for a run to read) and answered to the listener the app gives; sign-in answers "not available" (no QQ account here).
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class Tencent {
    /** Request codes the QQ SDK uses for its activities. */
    private static final int REQUEST_LOGIN = 11101;
    private static final int REQUEST_QQ_SHARE = 10103;
    private static final int REQUEST_QZONE_SHARE = 10104;
    /** The shares QQ took, each its parameters with "to" (qq or qzone) and "appId" added. */
    private static final List<Bundle> SHARES = new CopyOnWriteArrayList<>();

    private final String appId;

    private Tencent(String appId) {
        this.appId = appId;
    }

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent(appId);
    }

    public static List<Bundle> shares() {
        return SHARES;
    }

    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        if (requestCode != REQUEST_LOGIN && requestCode != REQUEST_QQ_SHARE && requestCode != REQUEST_QZONE_SHARE) {
            return false;
        }
        if (listener != null) {
            listener.onCancel();
        }
        return true;
    }

    public void login(Activity activity, String scope, IUiListener listener) {
        if (listener != null) {
            listener.onError(new UiError(-6, "QQ is not available", null));
        }
    }

    public void shareToQQ(Activity activity, Bundle params, IUiListener listener) {
        share("qq", params, listener);
    }

    public void shareToQzone(Activity activity, Bundle params, IUiListener listener) {
        share("qzone", params, listener);
    }

    /** As QQ does once the user is back in the app: the share kept, the listener answered complete ({"ret":0}). */
    private void share(String to, Bundle params, final IUiListener listener) {
        Bundle got = new Bundle(params);
        got.putString("to", to);
        got.putString("appId", appId);
        SHARES.add(got);
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    JSONObject ret = new JSONObject();
                    try {
                        ret.put("ret", 0);
                    } catch (JSONException e) {
                        // not thrown for a number
                    }
                    listener.onComplete(ret);
                }
            });
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
