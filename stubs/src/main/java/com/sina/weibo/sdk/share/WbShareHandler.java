// Stand-in for the Weibo SDK (com.sina.weibo.sdk), which can't be had here: sharing to Weibo. A share is taken as the installed Weibo app takes it: kept (shares(), for a run to read), and the sharing screen is brought back with the result, which doResultIntent hands to the app's callback.
package com.sina.weibo.sdk.share;

import android.app.Activity;
import android.content.Intent;

import com.sina.weibo.sdk.api.WeiboMultiMessage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class WbShareHandler {
    /** The result extra Weibo returns (WBConstants.Response): 0 sent, 1 cancelled, 2 failed. */
    private static final String RESP_ERRCODE = "_weibo_resp_errcode";
    private static final int ERR_OK = 0;
    private static final int ERR_CANCEL = 1;
    private static final List<WeiboMultiMessage> SHARES = new CopyOnWriteArrayList<>();

    private final Activity activity;

    public WbShareHandler(Activity activity) {
        this.activity = activity;
    }

    public static List<WeiboMultiMessage> shares() {
        return SHARES;
    }

    public boolean registerApp() {
        return true;
    }

    /** Weibo posts a message with a text or a picture; an empty one fails. The result returns to the sharing screen. */
    public void shareMessage(WeiboMultiMessage message, boolean clientOnly) {
        boolean content = message != null && (message.textObject != null && message.textObject.text != null
                && !message.textObject.text.isEmpty() || message.imageObject != null);
        if (content) {
            SHARES.add(message);
        }
        Intent back = new Intent(activity, activity.getClass());
        back.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        back.putExtra(RESP_ERRCODE, content ? ERR_OK : 2);
        activity.startActivity(back);
    }

    public void doResultIntent(Intent intent, WbShareCallback callback) {
        if (intent == null || callback == null || !intent.hasExtra(RESP_ERRCODE)) {
            return;
        }
        int code = intent.getIntExtra(RESP_ERRCODE, -1);
        if (code == ERR_OK) {
            callback.onWbShareSuccess();
        } else if (code == ERR_CANCEL) {
            callback.onWbShareCancel();
        } else {
            callback.onWbShareFail();
        }
    }
}
