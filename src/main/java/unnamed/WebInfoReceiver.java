package unnamed;

import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.AdWebActivity;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.WebViewInfo;
import com.dw.btime.dto.commons.WebViewInfoRes;

/**
 * Web info for the ad page: the one asked for in onCreate (requestId kept 0) and the one asked for
 * by a bt url (its id kept by the screen). The page named in the reply is opened here.
 */
public class WebInfoReceiver implements BTMessageLooper.OnMessageListener {
    private final AdWebActivity activity;

    public WebInfoReceiver(AdWebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onMessage(Message msg) {
        int requestId = AdWebActivity.getRequestId(activity);
        if (requestId != 0) {
            if (msg.getData().getInt("requestId", 0) != requestId) {
                return;
            }
            activity.hideWaitDialog();
        }
        activity.setLoadingVisible(false);
        if (BaseActivity.isMessageOK(msg)) {
            WebViewInfoRes res = (WebViewInfoRes) msg.obj;
            WebViewInfo info = res != null ? res.getWeb() : null;
            if (info != null && !TextUtils.isEmpty(info.getUrl())) {
                activity.openWebView(info.getUrl());
            }
        } else {
            String error = activity.getErrorInfo(msg);
            if (!TextUtils.isEmpty(error)) {
                CommonUI.showError(activity, error);
            } else {
                CommonUI.showError(activity, msg.arg1);
            }
        }
    }
}
