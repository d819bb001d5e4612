/*
 * Shows a web page opened from the ad screen in a WebViewEx, either loading the "webview_url"
 * extra at once or first requesting web info and showing a loading view while the reply comes back
 * through the receiver registered for "/web/url/info/get". Special links from the page reach
 * handleBTUrl through shouldLoadingBTUrl, which dispatches to opening another URL, closing,
 * paying, sharing or picking cloud photos or video. Results go back to the page's JavaScript
 * through callJSFunction, using callback names stored in mJSCallback, mPayJSCallback and
 * mSelectJSCallback. Back key handling spans onKeyDown and onKeyUp, and the navigatedBack flag
 * lets the first load event after a history back restore the title cached for that URL.
 */
package com.dw.btime;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.engine.BTEngine;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.WebViewEx;
import com.dw.btime.view.WebViewEx.BTWebViewListener;
import com.dw.btime.view.WebViewProgressBar;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import unnamed.CancelClickListener;
import unnamed.WebInfoReceiver;

/**
 * Web page shown from the ad screen.
 */
public class AdWebActivity extends BTUrlBaseActivity implements
        BTWebViewListener {
    /**
     * Overlay for an outstanding web info request; it starts GONE and is changed only through
     * setLoadingVisible.
     */
    private View loadingView;
    /**
     * Holds the id returned by a web info request started from a page link in handleBTUrl; the
     * request made in onCreate does not store its id, so the value stays 0 until a link asks.
     */
    private int requestId = 0;

    /**
     * Set on back key down and cleared on back key up, so onKeyUp only acts on a back press whose
     * down event reached this activity.
     */
    private boolean backKeyPressed = false;
    /**
     * Set after onKeyUp moves the page back in history; the next shouldOverrideUrlLoading,
     * onPageStarted or onPageFinished clears it.
     */
    private boolean navigatedBack = false;

    public static int getRequestId(AdWebActivity activity) {
        return activity.requestId;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Both extras may be absent; a non-empty web_info takes precedence over webview_url.
        String url = getIntent().getStringExtra("webview_url");
        String webinfo = getIntent().getStringExtra("web_info");
        setContentView(R.layout.activity_webview);

        mTitleBar = (TitleBar) this.findViewById(R.id.title_bar);
        // The left tool is relabelled with the exit text only when a view comes back.
        TextView textView = (TextView) mTitleBar.setLeftTool(6);
        if (textView != null) {
            textView.setText(R.string.act_btime_exit);
        }
        mTitleBar.setOnCancelListener(new CancelClickListener(this));

        mWebViewProgressBar = (WebViewProgressBar) findViewById(R.id.web_progressbar);
        loadingView = findViewById(R.id.view_web_loading);
        loadingView.setVisibility(View.GONE);
        mWebView = (WebViewEx) findViewById(R.id.webview);
        // Created after mWebView is assigned, because the chooser is built around that view.
        mBTWebFileChooser = new BTWebFileChooser(this, mWebView);
        mWebView.setBTWebViewListener(this);
        mWebView.setIsAdScreen(true);

        // With web info, the page URL arrives later in reply to the request, and the loading view
        // covers the wait; without it the URL extra is loaded immediately.
        if (!TextUtils.isEmpty(webinfo)) {
            setLoadingVisible(true);
            BTEngine.singleton().getCommonMgr().requestWebInfo(webinfo);
        } else {
            openWebView(url);
        }
    }

    /**
     * Only changes visibility when needed: showing treats GONE and INVISIBLE as hidden, but hiding
     * acts only on VISIBLE, so an INVISIBLE view stays INVISIBLE.
     */
    public void setLoadingVisible(boolean visible) {
        if (loadingView != null) {
            if (visible) {
                if (loadingView.getVisibility() == View.GONE
                        || loadingView.getVisibility() == View.INVISIBLE) {
                    loadingView.setVisibility(View.VISIBLE);
                }
            } else {
                if (loadingView.getVisibility() == View.VISIBLE) {
                    loadingView.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public void onRegisterMessageReceiver() {
        registerMessageReceiver("/web/url/info/get", new WebInfoReceiver(this));
    }

    public void openWebView(String url) {
        if (mWebView != null) {
            // Both onCreate and handleBTUrl load pages through here, so every such URL gets the
            // tracking id added.
            mWebView.loadUrl(Utils.addTrackIdToURL(this, url));
        }
    }

    @Override
    public void onDestroy() {
        // Clears the shared ad screen flag whenever this page is destroyed, before the web view is
        // torn down.
        AdScreenActivity.AD_SCREEN_LAUNCHED = false;
        super.onDestroy();

        if (mWebView != null) {
            mWebView.onDestory();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mWebView != null) {
            // Paired with onPause: false on resume, true on pause.
            mWebView.toggleWebViewState(false);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mWebView != null) {
            mWebView.toggleWebViewState(true);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backKeyPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A back key up is consumed only when its down was seen: it goes back in history if
        // possible and otherwise finishes the page. A back up without that down returns false and
        // never reaches super, while other keys go to super.
        boolean result = false;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (backKeyPressed) {
                backKeyPressed = false;
                if (mWebView != null && mWebView.canGoBack()) {
                    mWebView.goBack();
                    // Lets the next load event show the title cached for the earlier URL.
                    navigatedBack = true;
                    result = true;
                } else {
                    finishWithAnimation(true);
                    result = true;
                }
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onQQShared(String callback, int result) {
        if (mWebView != null) {
            String res;
            // The page callback gets "0" for result 0 and "-1" for any other value.
            if (result == 0) {
                res = "0";
            } else {
                res = "-1";
            }
            mWebView.callJSFunction(callback, res);
        }
    }

    @Override
    protected void onSelectCloudPhotos(List<String> paths, ArrayList<String> fileKeys) {
        // The callback is cleared after one delivery, so a later selection cannot reach an old
        // function; an empty selection leaves it set.
        if (!TextUtils.isEmpty(mSelectJSCallback)) {
            if (paths != null && !paths.isEmpty()) {
                String param = list2json(paths);
                mWebView.callJSFunction(mSelectJSCallback, param);
                mSelectJSCallback = null;
            }
        }
    }

    @Override
    protected void onSelectCloudVideo(String videoPath) {
        if (!TextUtils.isEmpty(mSelectJSCallback)) {
            if (!TextUtils.isEmpty(videoPath)) {
                // The single path is wrapped in a list so the page gets the same list2json form as
                // photo selection.
                ArrayList<String> fileKeys = new ArrayList<>();
                fileKeys.add(videoPath);
                String param = list2json(fileKeys);
                mWebView.callJSFunction(mSelectJSCallback, param);
                mSelectJSCallback = null;
            }
        }
    }

    @Override
    protected void share2weixinResult(boolean result) {
        // mJSCallback is not cleared here, so repeated results reach the same function.
        if (!TextUtils.isEmpty(mJSCallback)) {
            if (mWebView != null) {
                String res;
                if (result) {
                    res = "0";
                } else {
                    res = "-1";
                }
                mWebView.callJSFunction(mJSCallback, res);
            }
        }
    }

    @Override
    protected void payResult(boolean result) {
        if (!TextUtils.isEmpty(mPayJSCallback)) {
            if (mWebView != null) {
                String res;
                if (result) {
                    // The payment outcome is sent as "100" for success and "1" for failure, unlike
                    // the 0/-1 codes used by the share callbacks.
                    res = String.valueOf(100);
                } else {
                    res = String.valueOf(1);
                }
                mWebView.callJSFunction(mPayJSCallback, res);
            }
        }
    }

    private void showTitle(String title) {
        if (mTitleBar != null) {
            mTitleBar.setTitle(title);
        }
    }

    @Override
    public boolean shouldLoadingBTUrl(WebViewEx view, BTUrl btUrl) {
        return handleBTUrl(btUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebViewEx view, String url) {
        // The cached title is shown only right after a history back; the flag is cleared either
        // way, so only the first load event after going back uses it.
        if (navigatedBack) {
            String webTitle = getWebTitle(url);
            showTitle(webTitle);
        }
        navigatedBack = false;
        // Returning false lets the WebView load the URL itself.
        return false;
    }

    @Override
    public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {
        if (navigatedBack) {
            String webTitle = getWebTitle(url);
            showTitle(webTitle);
        }
        navigatedBack = false;
    }

    @Override
    public void onPageFinished(WebViewEx view, String url) {
        sendProgressMsgIfNeed();
        navigatedBack = false;
    }

    @Override
    public void onProgressChanged(WebViewEx view, int newProgress) {
        setWebViewProgress(newProgress);
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
                                String contentDisposition, String mimetype,
                                long contentLength) {

    }

    @Override
    public void onReceivedTitle(WebViewEx view, String title) {
        // The title is stored per URL so getWebTitle can restore it after a later history back.
        addWebTitles(view.getUrl(), title);
        showTitle(title);
    }

    @Override
    protected void onHandleMsg(Message msg) {
        super.onHandleMsg(msg);
        switch (msg.what) {
            // Shares with the parameter map carried in msg.obj once the wait dialog is closed.
            case 2:
                hideWaitDialog();
                share((Map<String, String>) msg.obj, false);
                break;
            case 3:
                CommonUI.showError(this, msg.arg1);
                // arg1 holds a string resource; the page is told of success only when it equals
                // act_share_success, which sends "0", and any other message sends "-1".
                share2weixinResult(R.string.act_share_success == msg.arg1);
                break;
            default:
                break;
        }
    }

    @Override
    public void onReceivedError(android.webkit.WebView view, int errorCode, String description, String failingUrl) {
        // The WebView keeps its own error page.
    }

    /** Picks up to count photos from the cloud album; onSelectCloudPhotos hands them to fun. */
    private void selectPhoto(int count, String fun) {
        mSelectJSCallback = fun;
        // The last flag follows the count: count 3 allows several picks, while count 1 or less
        // does not.
        selectPhotoFromCloudAlbum(BTEngine.singleton().getConfig().getLastViewBaby(), count, false, true, count > 1);
    }

    /** Picks one video from the cloud album; onSelectCloudVideo hands it to fun. */
    private void selectVideo(String fun) {
        mSelectJSCallback = fun;
        selectVideoFromCloudAlbum(BTEngine.singleton().getConfig().getLastViewBaby());
    }

    public static void finishWithAnimation(AdWebActivity act, boolean animation) {
        act.finishWithAnimation(animation);
    }

    private void finishWithAnimation(boolean animation) {
        // Every call in this class passes true; with false the method does nothing and the
        // activity stays open.
        if (animation) {
            this.finish();
            this.overridePendingTransition(0, R.anim.anim_out_right2left);
        }
    }

    /**
     * Returns false only for a null url, leaving it to the web view; every other url counts as
     * handled, including unknown ones that simply close the page in the final branch.
     */
    private boolean handleBTUrl(BTUrl url) {
        boolean res = true;

        if (url == null) {
            res = false;
        } else if (url.isIntentWithNoResult()) {
            url.startIntent(this, "", null);
            // An app store link launches its intent and then closes this page.
            if (url.isAppStore()) {
                finishWithAnimation(true);
            }
        } else if (url.isWebView()) {
            Map<String, String> paramMap = url.mParams;
            String uri = paramMap.get("url");
            openWebView(uri);
        } else if (url.isCloseWeb()) {
            finishWithAnimation(true);
        } else if (url.isPay()) {
            String shopID = url.mParams.get("tid");
            String payType = url.mParams.get("payType");
            mPayJSCallback = url.mParams.get("cbfun");
            // A missing tid skips payment with no callback. A non-numeric tid or payType,
            // including a null payType that Integer.valueOf rejects, reports failure to the page
            // through payResult(false).
            if (!TextUtils.isEmpty(shopID)) {
                try {
                    long tid = Long.valueOf(shopID);
                    int type = Integer.valueOf(payType);
                    // The pay info listener is registered before the request is sent, and the wait
                    // dialog is shown afterwards.
                    registerGetPayInfoListener();
                    BTEngine.singleton().getMallMgr().requestPayInfos(tid, type);
                    showWaitDialog();
                } catch (Exception e) {
                    payResult(false);
                }
            }
        } else if (url.isOpenWebView()) {
            String webInfo = url.mParams.get("webinfo");
            if (!TextUtils.isEmpty(webInfo)) {
                // Unlike the request in onCreate, this one keeps its id in requestId.
                requestId = BTEngine.singleton().getCommonMgr().requestWebInfo(webInfo);
                showWaitDialog();
            }
        } else if (url.isShare()) {
            String module = url.mParams.get("module");
            // For weixin or qq, a missing app shows a tip and returns true without sharing; any
            // other module is shared directly.
            if ("weixin".equals(module)) {
                if (!BTEngine.singleton().getAgencySNS().getIwxapi().isWXAppInstalled()) {
                    CommonUI.showTipInfo(this, R.string.info_weixin_not_installed);
                    return res;
                }
            } else if ("qq".equals(module)) {
                if (!com.dw.btime.util.AppUtils.checkApkExist(this, "com.tencent.mobileqq")) {
                    CommonUI.showTipInfo(this, R.string.info_qq_not_installed);
                    return res;
                }
            }
            share(url.mParams, true);
        } else if ("module".equals(url.mMode)) {
            Map<String, String> paramsMap = url.mParams;
            String moduleType = paramsMap.get("module");
            if ("photoselect".equals(moduleType)) {
                String fun = paramsMap.get("cbfun");
                String countStr = paramsMap.get("count");
                // The count is trimmed and then parsed, with 1 used when it is missing, blank or
                // non-numeric: " 4 " gives 4 and "x" gives 1, while "0" passes through as 0.
                if (countStr != null) {
                    countStr = countStr.trim();
                }
                int count = 1;
                if (!TextUtils.isEmpty(countStr)) {
                    try {
                        count = Integer.valueOf(countStr);
                    } catch (NumberFormatException e) {
                        count = 1;
                    }
                }
                selectPhoto(count, fun);
            } else if ("videoselect".equals(moduleType)) {
                String fun = paramsMap.get("cbfun");
                selectVideo(fun);
            }
        } else {
            // Any url that matches no branch closes the page.
            finishWithAnimation(true);
        }
        return res;

    }
}
