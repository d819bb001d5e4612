package com.dw.btime;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.text.TextUtils;

import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.util.bturl.OnBTUrlListener;

import java.util.Map;

/**
 * Runs a BTUrl for a page: the actions a web page asks of its host (share, pay, text size,
 * select, close) go to the page's listener, a web link opens in Help, and every other url is
 * routed to its screen by the url itself.
 */
public class BTUrlHelper {
    /** Modes that only the hosting page can carry out; BTUrl has no test of its own for them. */
    private static final String MODE_INIT_SHARE = "initshare";
    private static final String MODE_FONT_SIZE = "fontsize";
    private static final String MODE_SELECT = "select";

    public interface OnHelperUrlResultListener {
        void share(Map<String, String> params, boolean isOnHandler);

        void initShare(Map<String, String> params);

        void initFontSize(Map<String, String> params);

        void onPayLoaded(String payId, String extId, String payJSCallback);

        void onSelected(String selectJSCallback);

        void closeWebview();
    }

    private Activity mActivity;
    private Fragment mFragment;
    private OnHelperUrlResultListener mListener;

    public BTUrlHelper(Activity activity, OnHelperUrlResultListener listener) {
        mActivity = activity;
        mListener = listener;
    }

    public BTUrlHelper(Fragment fragment, OnHelperUrlResultListener listener) {
        mFragment = fragment;
        mListener = listener;
    }

    public void unInitHelper() {
        mActivity = null;
        mFragment = null;
        mListener = null;
    }

    /**
     * from is the title type of a web page it opens; requestCode below 0 (Integer.MIN_VALUE by
     * default) starts without waiting for a result; startNewTask opens it in a new task.
     * Returns false when nothing handled the url.
     */
    public boolean loadBTUrl(Activity activity, BTUrl btUrl, OnBTUrlListener btUrlListener, int from,
                             String pageName, int requestCode, boolean startNewTask) {
        if (btUrl == null) {
            return false;
        }
        if (activity == null) {
            activity = mFragment != null ? mFragment.getActivity() : mActivity;
        }
        if (activity == null) {
            return false;
        }
        Map<String, String> params = btUrl.mParams;
        String mode = btUrl.mMode;
        if (btUrl.isShare() || MODE_INIT_SHARE.equals(mode) || MODE_FONT_SIZE.equals(mode)
                || btUrl.isPay() || MODE_SELECT.equals(mode)) {
            if (mListener == null || params == null) {
                return false;
            }
            if (btUrl.isShare()) {
                mListener.share(params, true);
            } else if (MODE_INIT_SHARE.equals(mode)) {
                mListener.initShare(params);
            } else if (MODE_FONT_SIZE.equals(mode)) {
                mListener.initFontSize(params);
            } else if (btUrl.isPay()) {
                mListener.onPayLoaded(params.get("tid"), params.get("payType"), params.get("cbfun"));
            } else {
                mListener.onSelected(params.get("cbfun"));
            }
            return true;
        }
        if (btUrl.isCloseWeb()) {
            if (mListener == null) {
                return false;
            }
            mListener.closeWebview();
            return true;
        }
        if (btUrl.isWebView()) {
            String url = params == null ? null : params.get("url");
            if (TextUtils.isEmpty(url)) {
                return false;
            }
            Intent intent = new Intent(activity, Help.class);
            intent.putExtra("webview_url", url);
            intent.putExtra("webview_title_type", from);
            start(activity, intent, requestCode, startNewTask);
            return true;
        }
        btUrl.startIntent(activity, btUrlListener, pageName, null);
        return true;
    }

    private void start(Activity activity, Intent intent, int requestCode, boolean startNewTask) {
        if (startNewTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else if (requestCode < 0) {
            activity.startActivity(intent);
        } else if (mFragment != null && mFragment.getActivity() == activity) {
            mFragment.startActivityForResult(intent, requestCode);
        } else {
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
