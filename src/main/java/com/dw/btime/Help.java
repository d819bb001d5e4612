/*
 * Hosts a single web page in a WebViewEx, with its title, preloading and extra controls chosen by
 * an integer action read from the launching intent. Actions 1010 and 1012 first ask the server for
 * the page URL and load it only when the matching looper reply arrives; every other action loads
 * the intent URL straight away from onCreate. One listener on the web view drives the title,
 * progress view, empty view, left title tool and custom BTUrl handling, while flags such as
 * goingBack, needReload and agreeViewEnabled carry state between its callbacks. Results from other
 * screens and pickers go back to the page by calling JavaScript function names that were saved
 * earlier in fields.
 */
package com.dw.btime;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.WebViewInfo;
import com.dw.btime.dto.commons.WebViewInfoRes;
import com.dw.btime.dto.integral.IntegralWebInfo;
import com.dw.btime.dto.integral.IntegralWebInfoRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.Config;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.KeyBoardUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.util.bturl.BTUrl;
import com.dw.btime.view.RefreshableView;
import com.dw.btime.view.WebViewEx;
import com.dw.btime.view.WebViewProgressBar;
import com.dw.btime.view.dialog.BTDialog;
import com.dw.btime.view.dialog.v2.BTDialogV2;
import com.dw.btime.view.dialog.v2.ListDialogConfig;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the photo helper listener, but only the cloud photo and cloud video callbacks pass
 * anything back to the page; the other picker callbacks are empty.
 */
public class Help extends BTUrlBaseActivity implements AddPhotoHelper.OnHelperResultListener{
    /**
     * Message name posted on the engine looper with a Long order id in msg.obj when the page asks
     * for an order update.
     */
    public static final String UPDATE_ORDER = "UPDATE_ORDER";
    /**
     * Starts as the intent URL and may be replaced by the server reply. loadInitialUrl rewrites it
     * with a track id before loading, and onPause puts it into the page log.
     */
    private String url;
    private boolean destroyed = false;
    /**
     * Stays -1 when the intent has no action extra; every title, preload, agree-bar and page-name
     * branch below compares against it.
     */
    private int webAction = -1;

    private View progressView;
    private View emptyView;
    private View parentView;

    private AddPhotoHelper addPhotoHelper;
    /**
     * Passed to BTUrl.isSupportPullRefresh to decide whether pull-to-refresh is enabled at all.
     */
    private int pullRefreshType;
    /**
     * True from onResume until onStop; the web view reads it through the isResumed state callback.
     */
    private boolean resumed = true;

    private String phone;
    private String webInfoJson;
    /**
     * Id of the outstanding web-info request for action 1012; replies carrying any other id are
     * ignored, and it is reset to 0 once a reply is handled.
     */
    private int webInfoRequestId;

    private View registerAgreeView;
    private TextView agreeText;
    private TextView disagreeText;
    /**
     * Becomes true only when a page finishes without an error and turns false on an error, so the
     * agree bar never shows over a failed page.
     */
    private boolean agreeViewEnabled = false;
    private ImageView titleBottomLine;
    /**
     * Set by onReceivedError and cleared by the next onPageFinished, so it only affects the load
     * that failed.
     */
    private boolean receivedError = false;
    private boolean fromAdScreen;
    /**
     * Lets a back key-up act only when its key-down was seen by this activity, so a key-up left
     * over from a previous screen is ignored.
     */
    private boolean keyBackPressed = false;
    /**
     * Set after goBack(); the next override or page-start callback then skips the external-browser
     * and empty-view checks, restores the cached title, and clears the flag.
     */
    private boolean goingBack = false;
    /**
     * Stays false while actions 1010 and 1012 wait for their URL, or while the device is offline;
     * loadInitialUrl sets it true once loadUrl is issued.
     */
    private boolean loadStarted;

    /**
     * JavaScript function name from the cbfun parameter; it is called once with the chosen address
     * when request 4080 returns, then cleared.
     */
    private String pendingLocationCallback;
    /**
     * Gate for pull-to-refresh. It is set when a load ends or fails offline and cleared when a
     * reload is issued, so pulling again during a reload does nothing.
     */
    private boolean needReload = false;
    /**
     * Wall-clock time of the last onPageStarted, compared with the time the page reaches 100
     * percent to decide whether to hide the progress view at once or later.
     */
    private long pageLoadStartTime;

    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPhotoHelper = new AddPhotoHelper();
        addPhotoHelper.initHelper(this, false, this);
        AddPhotoHelper.mFrom = -99;
        BTEngine.singleton().getAgencySNS().initWbShareHandler(this);
        destroyed = false;
        Intent intent = getIntent();
        if (intent != null) {
            mLogTrack = intent.getStringExtra("logTrackInfo");
            fromAdScreen = intent.getBooleanExtra("from_adScreen", false);
            // Tells the ad screen manager whether this page came from the ad screen; onDestroy
            // clears it again.
            BTEngine.singleton().getAdScreenMgr().setAdWebViewLaunched(fromAdScreen);
            url = intent.getStringExtra("webview_url");
            webAction = intent.getIntExtra("webview_action", -1);
            pullRefreshType = intent.getIntExtra("pull_refresh", 0);
            phone = intent.getStringExtra("phone");
            webInfoJson = intent.getStringExtra("web_info");
        }

        setContentView(R.layout.help);
        mWebViewProgressBar = (WebViewProgressBar) findViewById(R.id.webview_progress);
        emptyView = findViewById(R.id.empty);
        BTViewUtils.setOnTouchListenerReturnTrue(emptyView);
        progressView = findViewById(R.id.progress);
        mUpdateBar = (RefreshableView) findViewById(R.id.update_bar);
        mUpdateBar.setRefreshListener(this);
        // Pull-to-refresh is enabled only for refresh types that BTUrl accepts; the listener is
        // registered either way.
        mUpdateBar.setRefreshEnabled(BTUrl.isSupportPullRefresh(pullRefreshType));
        progressView.setVisibility(View.GONE);
        mTitleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBottomLine = mTitleBar.getBtLine();
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBottomLine);
        // These actions get a fixed title. For other actions the title comes from the page in
        // onReceivedTitle, which fills it only while it is still empty.
        if (webAction == 1000) {
            mTitleBar.setTitle(R.string.str_settings_help);
        } else if(webAction == 1016){
            mTitleBar.setTitle(R.string.str_settings_contact);
        }  else if(webAction == 1001){
            mTitleBar.setTitle(R.string.growth_graph_help_web_title);
        } else if(webAction == 1005){
            mTitleBar.setTitle(R.string.str_event_topic_detail);
        } else if(webAction == 1006){
            mTitleBar.setTitle(R.string.str_event_topic_sponsor);
        } else if(webAction == 1007) {
            mTitleBar.setTitle(R.string.str_more_backup);
        } else if(webAction == 1010){
            // For 1010 the URL comes from the server, not the intent: progress is shown, the URL
            // is requested, and the "/qbean/url/info/get" receiver loads it later. The check-in
            // flag is set and a more-menu is added to the right tool.
            setProgressVisible(true);
            BTEngine.singleton().getCommonMgr().requestBabyBenUrl();
            loadStarted = false;
            BTEngine.singleton().getSpMgr().setBaodouCheckIn();
            mTitleBar.addRightTool(9);
            mTitleBar.setOnMoreListener(new TitleBar.OnMoreListener() {
                @Override
                public void onMore(View whichView) {
                    // The first entry toggles with the current state: type 10 opens the reminder
                    // and type 11 closes it. The second entry is a cancel with type 1, which the
                    // switch below ignores.
                    String[] values = new String[2];
                    int[] types = new int[2];
                    if(!BTEngine.singleton().getAlarmMgr().isBaodouCheckInEnable()) {
                        values[0] = getString(R.string.open_remind);
                        types[0] = 10;
                    } else {
                        values[0] = getString(R.string.close_remind);
                        types[0] = 11;
                    }
                    values[1] = getString(R.string.cancel);
                    types[1] = 1;
                    ListDialogConfig config = new ListDialogConfig.Builder()
                            .withCanCancel(true)
                            .withTitle(getString(R.string.str_operation))
                            .withTypes(types)
                            .withValues(values).build();
                    BTDialogV2.showListDialogV2(Help.this, config, new BTDialogV2.OnDlgListItemClickListenerV2() {
                        @Override
                        public void onListItemClickWithType(int type) {
                            switch (type) {
                                case 10:
                                {
                                    Config config = BTEngine.singleton().getConfig();
                                    // If notifications are switched off, opening the reminder also
                                    // turns them on, calls openPushService and sends the
                                    // remind-changed action, before the reminder itself is opened.
                                    if (!config.isNofiMsgOn()) {
                                        //打开消息通知的中控
                                        config.setNofiMsgOn(true);
                                        BTEngine.singleton().getPushMgr().openPushService(false, true);
                                        Utils.sendUserRemindChangedAction();
                                    }
                                    BTEngine.singleton().getAlarmMgr().openBaodouCheckInRemind();
                                    CommonUI.showTipInfo(Help.this, R.string.open_check_in_remind_successfully);
                                    logWebEvent("Open_Remind", null, buildTypeMap("0"));
                                }
                                    break;
                                case 11:
                                    BTEngine.singleton().getAlarmMgr().cancelBaodouCheckInRemind();
                                    CommonUI.showTipInfo(Help.this, R.string.close_check_in_remind);
                                    logWebEvent("Close_Remind", null, null);
                                    break;
                            }
                        }
                    });
                }
            });
            BTEngine.singleton().getNotifyMgr().cancelAll(this, 43707);
        } else if (webAction == 1011
                || webAction == 1013) {
            // No title setup for these actions
        } else if(webAction == 1012){
            setProgressVisible(true);
            // For 1012 the JSON from the intent is sent as a web-info request, and the returned id
            // is kept so the reply receiver can match it.
            webInfoRequestId = BTEngine.singleton().getCommonMgr().requestWebInfo(webInfoJson);
            loadStarted = false;
        }else if(webAction == 1018) {
            // For 1018 the agree/disagree bar is built hidden and shows only after a page finishes
            // loading without an error.
            initRegisterAgreeView();
        }

        parentView = findViewById(R.id.parent);
        mWebView = (WebViewEx) findViewById(R.id.webview);
        mWebView.setOnWebViewStateCallBack(new WebViewEx.OnWebViewStateCallBack() {
            @Override
            public boolean isResumed() {
                return resumed;
            }
        });
        mWebView.setOnScrollChangedListener(new WebViewEx.OnScrollChangedListener() {
            @Override
            public void OnScrollChanged(int l, int t, int old_l, int old_t) {
                // Scroll offsets decide whether the title bar's bottom line is shown, starting
                // from the hidden state set in initTitleBarBottomLineGone.
                BtBottomLineHelper.displayTitleBarBottomLine(l, t,old_l, old_t, titleBottomLine);
            }
        });
        mBTWebFileChooser = new BTWebFileChooser(this, mWebView);
        mWebView.setPageName(getPageName());
        mWebView.setBTWebViewListener(new WebViewEx.BTWebViewListener() {
            @Override
            public boolean shouldOverrideUrlLoading(WebViewEx view, String uri) {
                // For action 1009, links containing "//_?" or "tel:" are swallowed: returning true
                // stops the web view from loading them.
                if(webAction == 1009 && (uri.contains("//_?") || uri.contains("tel:"))) {
                    return true;
                }
				/*
				 * 打开打开系统浏览器
				 */
                if(!goingBack && uri.contains("openbrowser=1")) {
                    // The external browser hand-off sets the same two global Utils flags as
                    // onPageStarted and onDownloadStart.
                    Utils.openBrowser(Help.this, uri);
                    Utils.setNeedShowGesture(false);
                    Utils.setNeedAdScreenLaunch(true);
                    return true;
                }
                // After a back navigation, actions 1004, 1010 and 1012 restore the title cached
                // for that URL by addWebTitles, because the page's own title callback may not fire
                // again.
                if(goingBack){
                    if(webAction == 1004 ||
                            webAction == 1010 ||
                            webAction == 1012){
                        mTitleBar.setTitle(getWebTitle(uri));
                    }
                }
                // Returning false lets the web view load the URL itself.
                goingBack = false;
                return false;
            }

            @Override
            public boolean shouldLoadingBTUrl(WebViewEx view, BTUrl btUrl) {
                // Select-address and activity-fd open other screens with request codes 4080 and
                // 4081, which onActivityResult answers. Whatever branch runs, the URL still goes
                // to loadBTUrl and its result is returned.
                if(btUrl.isSelectAddress()){
                    if(btUrl.mParams!=null){
                        String jsonParam=btUrl.mParams.get("location");
                        // The callback name is stored before the screen opens so onActivityResult
                        // can answer it.
                        pendingLocationCallback=btUrl.mParams.get("cbfun");
                        BTUrl.openMallLocationSelect(Help.this,jsonParam,4080);
                    }
                }else if(btUrl.isActivityFd()){
                    BTUrl.openActivityFd(btUrl,Help.this,  4081);
                }else if (btUrl.isUpdateOrder() && btUrl.mParams != null) {
                    String strOid = btUrl.mParams.get("oid");
                    String strReturn = btUrl.mParams.get("return");
                    if (!TextUtils.isEmpty(strOid)) {
                        // ret stays 0 when the return parameter is missing or not a number, and
                        // only a value of 1 closes the page after posting. Example:
                        // oid=42&return=1 posts 42L under UPDATE_ORDER, then calls finish().
                        int ret = 0;
                        try {
                            ret = Integer.valueOf(strReturn);
                        } catch (Exception e) {
                        }
                        try {
                            // A non-numeric oid throws here, and no message is posted.
                            long oid = Long.valueOf(strOid);
                            Message msg = new Message();
                            msg.obj = oid;
                            BTEngine.singleton().getMessageLooper().sendMessage(UPDATE_ORDER, msg);
                            if (ret == 1)
                                finish();
                        } catch (Exception e) {
                        }
                    }
                }
                return loadBTUrl(btUrl, null, 0, getPageName());
            }

            @Override
            public void onReceivedTitle(WebViewEx view, String title) {
                // For these actions the title follows every page and is cached per URL for back
                // navigation. Other actions only take the page title when none is set, so a fixed
                // title from onCreate stays.
                if (webAction == 1004
                        || webAction == 1010
                        || webAction == 1012
                        || webAction == 1017
                        || webAction == 1000) {
                    mTitleBar.setTitle(title);
                    addWebTitles(view.getUrl(), title);
                } else {
                    if (TextUtils.isEmpty(mTitleBar.getTitle())) {
                        mTitleBar.setTitle(title);
                    }
                }
            }

            @Override
            public void onProgressChanged(WebViewEx view, int newProgress) {
                setWebViewProgress(newProgress);
                // At 100 percent, a load that took more than 500 ms hides the progress view at
                // once; a faster one also schedules message 16, which onHandleMsg turns into a
                // hide 500 ms later. Example: started at 1000 ms and finished at 1300 ms gives 300
                // ms, so the delayed message is sent.
                if (newProgress == 100) {
                    if (System.currentTimeMillis() - pageLoadStartTime > 500) {
                        setProgressVisible(false);
                    } else if (mHandler != null) {
                        mHandler.sendEmptyMessageDelayed(16, 500);
                    }
                    // A finished load makes pull-to-refresh effective again.
                    needReload = true;
                    setProgressVisible(false);
                    if (mUpdateBar != null)
                        mUpdateBar.finishRefresh();
                }

            }

            @Override
            public void onPageStarted(WebViewEx view, String url, Bitmap favicon) {
                // Ignores page starts that arrive after onDestroy has run.
                if(destroyed)
                    return;
                pageLoadStartTime = System.currentTimeMillis();
                // A new load, not a back navigation, either leaves for the external browser or
                // shows or hides the retry view depending on connectivity.
                if(!goingBack) {
                    if (url.contains("openbrowser=1")) {
                        Utils.openBrowser(Help.this, url);
                        Utils.setNeedShowGesture(false);
                        Utils.setNeedAdScreenLaunch(true);
                    } else if (BTNetWorkUtils.networkIsAvailable(Help.this)) {
                        showEmptyView(false, false);
                    } else {
                        setProgressVisible(false);
                        showEmptyView(true, true);
                    }
                }

                // Back navigation restores the cached title for the same actions as
                // shouldOverrideUrlLoading.
                if(goingBack){
                    if(webAction == 1004 ||
                            webAction == 1010 ||
                            webAction == 1012){
                        mTitleBar.setTitle(getWebTitle(url));
                    }
                }
                goingBack = false;
            }

            @Override
            public void onPageFinished(WebViewEx view, String url) {
                sendProgressMsgIfNeed();
                goingBack = false;
                // The left tool becomes a close label when the page has history, and a back arrow
                // otherwise.
                updateLeftTool(view.canGoBack());
                needReload = true;
                setProgressVisible(false);
                if (mUpdateBar != null)
                    mUpdateBar.finishRefresh();
                // For 1018 the bar is enabled only when this load saw no error. The error flag is
                // then reset so the next load starts clean.
                if(webAction == 1018) {
                    if(!receivedError) {
                        agreeViewEnabled = true;
                    }
                    receivedError = false;
                    updateAgreeViewVisibility();
                }
            }

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are handed to any app that can view the URL; if none can, or the URI
                // is bad, the exception is swallowed and nothing happens.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                    Utils.setNeedShowGesture(false);
                    Utils.setNeedAdScreenLaunch(true);
                } catch (Exception e) {
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                // An error hides the agree bar and marks the load, so the following onPageFinished
                // keeps the bar hidden.
                if (webAction == 1018) {
                    agreeViewEnabled = false;
                    receivedError = true;
                    BTViewUtils.setViewGone(registerAgreeView);
                }
                boolean networkIsAvailable = BTNetWorkUtils.networkIsAvailable(Help.this);
                // Only errors while offline show the retry view and allow a pull reload; other
                // errors leave the page as the web view shows it.
                if (!networkIsAvailable) {
                    needReload = true;
                    showEmptyView(true, true);
                    setProgressVisible(false);
                }
            }
        });

        // Actions 1010 and 1012 end onCreate without loading and wait for their server reply; 1010
        // also logs a View event.
        if((webAction == 1010)||(webAction == 1012)){
            if(webAction == 1010){
                logWebEvent("View", null, null);
            }
            return;
        }else{
            loadInitialUrl();
        }
    }

    /**
     * The bar is shown only for action 1018 with agreeViewEnabled set; every other case hides it.
     */
    private void updateAgreeViewVisibility() {
        if (webAction == 1018) {
            if(agreeViewEnabled) {
                BTViewUtils.setViewVisible(registerAgreeView);
            } else {
                BTViewUtils.setViewGone(registerAgreeView);
            }
        } else {
            BTViewUtils.setViewGone(registerAgreeView);
        }
    }

    /**
     * Agree sends a privacy-policy confirmation and returns true; disagree asks for confirmation
     * and returns false. Both use RESULT_OK, so the caller must read the boolean extra to tell
     * them apart.
     */
    private void initRegisterAgreeView() {
        registerAgreeView = findViewById(R.id.register_agree_view);
        agreeText = (TextView) findViewById(R.id.agree_tv);
        disagreeText = (TextView) findViewById(R.id.disagree_tv);
        BTViewUtils.setViewGone(registerAgreeView);

        agreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation request goes out only when a phone number was passed in, but
                // the agree result is returned either way.
                if (!TextUtils.isEmpty(phone)) {
                    BTEngine.singleton().getUserMgr().requestPrivacyPolicyConfirm(phone);
                }
                Intent intent = new Intent();
                intent.putExtra("extra_is_agree_register_profile", true);
                setResult(RESULT_OK, intent);
                finish();
                logWebEvent("Click_Agree", null, null);
            }
        });

        disagreeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BTDialog.showCommonDialog(Help.this, R.string.str_prompt, R.string.str_register_disafress_des,
                        R.layout.bt_custom_hdialog, true, R.string.str_confirm, R.string.str_cancel, new BTDialog.OnDlgClickListener() {
                            @Override
                            public void onPositiveClick() {
                                logWebEvent("Click_Disagree", null, null);
                                Intent intent = new Intent();
                                intent.putExtra("extra_is_agree_register_profile", false);
                                setResult(RESULT_OK, intent);
                                finish();
                            }

                            @Override
                            public void onNegativeClick() {

                            }
                        });
            }
        });
    }

    /**
     * Shared by onCreate and both server reply receivers. It appends the track id, sets the left
     * tool and a double-tap-title scroll-to-top, then loads when online or shows the retry view
     * with needReload set so a pull calls reload().
     */
    private void loadInitialUrl() {
        url = Utils.addTrackIdToURL(this, url);
        if (mWebView != null) {
            updateLeftTool(mWebView.canGoBack());
            mTitleBar.setOnDoubleClickTitleListener(new TitleBar.OnDoubleClickTitleListener() {
                @Override
                public void onDoubleClickTitle(View whichView) {
                    mWebView.flingScroll(0, 0);
                    mWebView.scrollTo(0, 0);
                }
            });
        }
        boolean networkIsAvailable = BTNetWorkUtils.networkIsAvailable(this);
        if(networkIsAvailable) {
            mWebView.loadUrl(url);
            showEmptyView(false, false);
            loadStarted = true;
        } else {
            needReload=true;
            loadStarted = false;
            setProgressVisible(false);
            showEmptyView(true, true);
        }
    }

    @Override
    protected void showShareWebViewFontScaleBar() {
        showShareWebViewFontScaleBar(parentView);
    }

    @Override
    protected void showWebViewFontScaleBar() {
        showWebViewFontScaleBar(parentView);
    }

    /**
     * Message 16 is the delayed progress hide from onProgressChanged. Messages 3 and 4 carry share
     * results, counted as success when arg1 equals the share-succeeded string resource id.
     */
    @Override
    protected void onHandleMsg(Message msg) {
        super.onHandleMsg(msg);
        switch (msg.what) {
            case 16: {
                setProgressVisible(false);
            }
            break;
            case 3: {
                boolean isSuccess = msg.arg1 == R.string.str_share_succeed;
                share2weixinResult(isSuccess);
            }
            break;
            case 4: {
                boolean isSuccess = msg.arg1 == R.string.str_share_succeed;
                shareToSinaResult(isSuccess);
            }
            break;
        }
    }

    @Override
    protected void shareToSinaResult(boolean success) {
        // Share results reach the page as "0" for success or "-1" for failure through mJSCallback;
        // nothing is sent when no callback is registered.
        if(TextUtils.isEmpty(mJSCallback)){
            return;
        }
        if(mWebView!=null){
            mWebView.callJSFunction(mJSCallback,success?"0":"-1");
        }
    }

    @Override
    protected void share2weixinResult(boolean success) {
        if(TextUtils.isEmpty(mJSCallback)){
            return;
        }
        if(mWebView!=null){
            mWebView.callJSFunction(mJSCallback,success?"0":"-1");
        }
    }


    @Override
    protected void payResult(boolean success) {
        // The payment callback receives "100" on success and "1" on failure, unlike the "0"/"-1"
        // codes used for shares.
        if (TextUtils.isEmpty(mPayJSCallback)) {
            return;
        }
        if (mWebView != null) {
            mWebView.callJSFunction(mPayJSCallback, success ? String.valueOf(100) : String.valueOf(1));
        }
    }


    @Override
    public void closeWebview() {
        closeSelf();
    }

    /**
     * For 1018 the agree bar is hidden while the empty view shows, and comes back on hide only if
     * a clean load enabled it.
     */
    private void showEmptyView(boolean show, boolean isRetry){
        if (webAction == 1018) {
            if (show) {
                BTViewUtils.setViewGone(registerAgreeView);
            } else if(agreeViewEnabled){
                BTViewUtils.setViewVisible(registerAgreeView);
            } else {
                BTViewUtils.setViewGone(registerAgreeView);
            }
        }
        BTViewUtils.setEmptyViewVisible(emptyView, this, show, isRetry, null);
    }

    /**
     * Both branches make the left tool close the whole activity. In-page history is stepped back
     * only by the hardware back key in onKeyUp.
     */
    private void updateLeftTool(boolean canGoBack) {
        if(canGoBack) {
            TextView leftTool = (TextView)mTitleBar.setLeftTool(5);
            if (leftTool != null) {
                leftTool.setText(R.string.str_close);
                leftTool.setTextColor(getResources().getColor(R.color.textcolor_323232));
            }
            mTitleBar.setOnCancelListener(new TitleBar.OnCancelListener() {
                @Override
                public void onCancel(View whichView) {
                    closeSelf();
                }
            });
        } else {
            TextView back = (TextView)mTitleBar.setLeftTool(1);
            mTitleBar.setOnBackListener(new TitleBar.OnBackListener() {
                @Override
                public void onBack(View whichView) {
                    closeSelf();
                }
            });
            if (webAction == 1018) {
                // The privacy page shows an X icon instead of the back arrow.
                back.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_nav_x_compat, 0, 0, 0);
            }
        }
    }

    /**
     * Visibility changes only when it differs from the current state, so repeated calls from the
     * several load callbacks do no extra work.
     */
    private void setProgressVisible(boolean visible) {
        if (progressView == null)
            return;
        if (visible) {
            if (progressView.getVisibility() == View.GONE || (progressView.getVisibility() == View.INVISIBLE)) {
                progressView.setVisibility(View.VISIBLE);
            }
        } else {
            mState = 0;
            if (progressView.getVisibility() == View.VISIBLE) {
                progressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Acts only on a key-up whose key-down was recorded: it steps back in web history and sets
     * goingBack, or closes the page when there is no history. Returning true consumes the key.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(!keyBackPressed)
                return false;
            keyBackPressed = false;
            if (mWebView != null && mWebView.canGoBack()) {
                mWebView.goBack();
                goingBack = true;
            } else {
                closeSelf();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Records the press but still passes the key-down to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            keyBackPressed = true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Close paths from the title bar and back key go through here so the privacy page logs Cancel;
     * agree and disagree call finish() directly and are not logged as cancel.
     */
    private void closeSelf() {
        if (webAction == 1018) {
            logWebEvent("Cancel", null, null);
        }
        finish();
    }

    @Override
    public void onRegisterMessageReceiver() {
        // A destroy broadcast finishes this page only when the web view's hdBind flag is set.
        registerMessageReceiver("s_message_destroy_activity", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                if (mWebView != null && mWebView.hdBind) {
                    Help.this.finish();
                }
            }
        });
        // Reply for action 1010. On success, non-empty url and log-track values from the reply
        // replace the current ones, otherwise the intent values stay, and the page loads. On
        // failure, the back tool and retry view are shown instead.
        registerMessageReceiver("/qbean/url/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                setProgressVisible(false);
                if(isMessageOK(msg)) {
                    IntegralWebInfoRes res = (IntegralWebInfoRes) msg.obj;
                    if (res != null) {
                        IntegralWebInfo info = res.getInfo();
                        if (info != null) {
                            if(!TextUtils.isEmpty(info.getUrl()))
                                url = info.getUrl();
                            if(!TextUtils.isEmpty(info.getLogTrackInfo())) {
                                mLogTrack = info.getLogTrackInfo();
                            }
                        }
                    }
                    loadInitialUrl();
                } else {
                    updateLeftTool(false);
                    showEmptyView(true, true);
                }
            }
        });
        // Reply for action 1012. Ids of 0 or ids that do not match are dropped. Each non-empty
        // entry of the URL list goes through loadBTUrl before the page loads. Resetting the id to
        // 0 afterwards makes a repeated reply ignored.
        registerMessageReceiver("/web/url/info/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                int requestId = msg.getData().getInt("requestId", 0);
                if(requestId == 0 || requestId != webInfoRequestId)
                    return;
                setProgressVisible(false);
                if(isMessageOK(msg)) {
                    WebViewInfoRes res = (WebViewInfoRes) msg.obj;
                    if (res != null) {
                        WebViewInfo info = res.getWeb();
                        if (info != null) {
                            if(!TextUtils.isEmpty(info.getUrl()))
                                url = info.getUrl();
                            if(!TextUtils.isEmpty(info.getLogTrackInfo())) {
                                mLogTrack = info.getLogTrackInfo();
                            }
                        }
                        List<String> ads = res.getUrlList();
                        if(ads != null) {
                            for(String ad : ads) {
                                if(TextUtils.isEmpty(ad))
                                    continue;
                                BTUrl btUrl = BTUrl.parser(ad);
                                loadBTUrl(btUrl, null, 0, getPageName());
                            }
                        }
                    }
                    loadInitialUrl();
                } else {
                    updateLeftTool(false);
                    showEmptyView(true, true);
                    // An error text is shown only when the reply carries one; the retry view is
                    // shown either way.
                    if(!TextUtils.isEmpty(getErrorInfo(msg))) {
                        CommonUI.showError(Help.this, getErrorInfo(msg));
                    }
                }
                webInfoRequestId = 0;
            }
        });
    }

    /**
     * Ad-screen flags are reset only for pages launched from the ad screen. destroyed is set after
     * super so late page-start callbacks are ignored, and the web view and share handler are
     * released last.
     */
    @Override
    public void onDestroy() {
        if(addPhotoHelper!=null){
            addPhotoHelper.unInitHelper();
        }
        if(fromAdScreen) {
            AdScreenActivity.AD_SCREEN_LAUNCHED = false;
            BTEngine.singleton().getAdScreenMgr().setAdWebViewLaunched(false);
        }
        super.onDestroy();
        destroyed = true;
        sendBroadcast(new Intent("event_ui_change"));
        if (mWebView != null) {
            mWebView.onDestroy();
        }
        BTEngine.singleton().getAgencySNS().releaseWbShareHandler(this);
    }

    /**
     * Picker results other than cloud photos and video are not forwarded to the page.
     */
    @Override
    public void onSelectPhoto(String path, long orientation, boolean fromCamera) {

    }

    @Override
    public void onSelectPhotoList(ArrayList<String> photoList, long[] orientationList, int[] states, int[] widths, boolean fromCamera, int isOriginal) {

    }

    @Override
    public void onCaptureVideo(String photoPath, Uri videoUri, int duration, int size, long createTime, int parent, int isOriginal, int orientation, int state, int width, int height, int isEdit) {

    }

    @Override
    public void onSelectVideoList(ArrayList<String> videoList, long[] sizeList, int[] resolutionList, int[] orientationList, long[] durationList) {

    }

    @Override
    public void onSelectCloudPhotos(List<String> photoList,ArrayList<String> idList) {
        // Needs a registered callback and a non-empty list. The list is passed as JSON, and the
        // callback is cleared so one selection answers only once.
        if(TextUtils.isEmpty(mSelectJSCallback)){
            return;
        }
        if(photoList==null||photoList.isEmpty()){
            return;
        }

        String jsonStr=list2json(photoList);
        mWebView.callJSFunction(mSelectJSCallback,jsonStr);
        mSelectJSCallback=null;
        return;
    }

    @Override
    public void onSelectCloudVideo(String url){
        if(TextUtils.isEmpty(mSelectJSCallback)){
            return;
        }
        if(TextUtils.isEmpty(url)){
            return;
        }
        // A single video URL is wrapped in a list so the page gets the same JSON array shape as
        // for photos.
        ArrayList<String>videoList=new ArrayList<>();
        videoList.add(url);
        String jsonStr=list2json(videoList);
        mWebView.callJSFunction(mSelectJSCallback,jsonStr);
        mSelectJSCallback=null;
        return;
    }


    @Override
    protected void onQQShared(final String callbackFun,int qqCallbackErrorCallback) {
        if(mWebView!=null){
            mWebView.callJSFunction(callbackFun,qqCallbackErrorCallback==0?"0":"-1");
        }
    }

    @Override
    public void onEditPhoto(String photoPath, String outputPath) {

    }

    @Override
    public void onEditVideo(String videoPath, int isTranscod, int isEdit,long duration,int jump,String outputPath) {

    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The photo helper sees every result first, then this page handles its own two request
        // codes.
        super.onActivityResult(requestCode, resultCode, data);
        if(addPhotoHelper!=null){
            addPhotoHelper.onResult(requestCode, resultCode, data);
        }
        if(requestCode==4080){
            if(resultCode==RESULT_OK){
                String selectedAdd=data.getStringExtra("select_location");
                if(!TextUtils.isEmpty(pendingLocationCallback)){
                    // The address is passed as a single-quoted JavaScript string literal; a null
                    // extra becomes the text "null" through String.valueOf. Example: a'b is passed
                    // as 'a\'b'.
                    String jsonStr="'"+escapeJsString(String.valueOf(selectedAdd))+"'";
                    mWebView.callJSFunction(pendingLocationCallback,jsonStr);
                    pendingLocationCallback=null;
                }
            }
        }else if(requestCode==4081){
            if(resultCode==RESULT_OK){
                // The launched screen returns the name of the JavaScript function to call, which
                // is invoked with an empty argument.
                String succeedFunc=data.getStringExtra("extra_cbFun");
                if(!TextUtils.isEmpty(succeedFunc) && mWebView !=null){
                    mWebView.callJSFunction(succeedFunc,"");
                }
            }
        }
    }

    private static String escapeJsString(String value) {
        StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"') {
                sb.append('\\').append(c);
            } else if (c < 0x20 || c == 0x2028 || c == 0x2029 || c == '<' || c == '>' || c == '&' || c == '%') {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    @Override
    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    @Override
    public void showWaitDialog() {
        showBTWaittingDialog(false);
    }

    @Override
    public void onDoRefresh(RefreshableView whichView) {
        // A pull while a load is still running, or before any load, only clears nothing and
        // reloads nothing.
        if (needReload) {
            needReload = false;
            if (mWebView != null)
                mWebView.reload();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        resumed = true;
        if (mWebView != null) {
            // Resuming wakes the web view and reports the new state, which it reads back through
            // isResumed.
            mWebView.toggleWebViewState(false);
            mWebView.notifyWebViewState();
        }
        if (webAction == 1018) {
            logWebEvent("pageView", null, null);
        }
    }

    @Override
    public void onPause() {
        // Time since mPageStartTime, measured on the elapsed-realtime clock, is stored with the
        // URL in mLogExt before super.onPause.
        long costTime = SystemClock.elapsedRealtime() - mPageStartTime;
        mLogExt = AliAnalytics.getH5LogExtInfo(String.valueOf(costTime),url);
        super.onPause();
        KeyBoardUtils.hideSoftKeyBoard(mWebView);
        if (mWebView != null) {
            mWebView.toggleWebViewState(true);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // resumed turns false only here, so a paused but still visible page still counts as
        // resumed.
        resumed = false;
        if (mWebView != null) {
            mWebView.notifyWebViewState();
        }
    }

    @Override
    protected void shareItem(int shareitem) {
        AgencySNS agency = BTEngine.singleton().getAgencySNS();
        // Only share item 4 is handled, and only when its share item has been prepared; any other
        // value does nothing.
        switch (shareitem) {
            case 4:
                if (mSinaShareItem == null)
                    break;
                agency.sendNewsToSinaNew(Help.this, mSinaShareItem.textcontent, mSinaShareItem.dstImgUrl, mSinaShareItem.weburl,"ad");
                break;
        }
    }

    @Override
    public String getPageName() {
        // The page name tags the analytics events, the web view and every loadBTUrl call.
        if(webAction == 1010) {
            return "Baby_Bean";
        } else if (webAction == 1018) {
            return "Privacy_Policy";
        } else {
            return "H5";
        }
    }

    private void logWebEvent(String event, String type, HashMap<String, String> props) {
        AliAnalytics.logWebV3(getPageName(), event, type, props);
    }

    private HashMap<String, String> buildTypeMap(String type) {
        // The map holds Type only when it is non-empty; otherwise an empty map is returned rather
        // than null.
        HashMap<String, String> props = new HashMap<String, String>();
        if (!TextUtils.isEmpty(type)) {
            props.put("Type", type);
        }
        return props;
    }

    @Override
    public void finish() {
        super.finish();
        // The privacy page closes with the top-to-bottom exit animation, set right after
        // super.finish() so it applies to this transition.
        if (webAction == 1018) {
            overridePendingTransition(0, R.anim.top_to_bottom);
        }
    }
}
