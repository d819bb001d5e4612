/*
 * Screen that hosts one React Native page named by an intent extra. Outside developer support it
 * first registers message listeners and then requests the page's bundle version config. The config
 * reply and the bundle download-state messages decide between loading the app and showing the
 * empty view. The BTReactDelegate built in getReactDelegate chooses bundle files, and its onH5 and
 * onDegrade callbacks are turned here into the empty view or a reload with a fallback bundle. A
 * null mReactRootView serves throughout as the sign that no app has been loaded yet. The lifecycle
 * methods re-register the download listener, notify JS of focus, read an invite code from the
 * clipboard, promote the bundle to used, and release the delegate.
 */
package com.dw.btime.rn;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dw.btime.AdScreenActivity;
import com.dw.btime.AliAnalytics;
import com.dw.btime.GesturePWDUnlockActivity;
import com.dw.btime.MainTabActivity;
import com.dw.btime.R;
import com.dw.btime.TitleBar;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.dto.commons.ReactNativeBundleVersionRes;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.mall.MallCrazyBuySearchActivity;
import com.dw.btime.module.uiframe.BTListenerMgr;
import com.dw.btime.rn.iconst.IReactNative;
import com.dw.btime.rncore.base.BTBaseReactActivity;
import com.dw.btime.rncore.base.BTBaseReactDelegate;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTStatusBarUtil;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.BtBottomLineHelper;
import com.dw.btime.util.ClipboardUtils;
import com.dw.btime.util.OverlayHelper;
import com.dw.btime.util.RegexUtils;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.facebook.react.modules.core.DeviceEventManagerModule;

public class MainReactActivity extends BTBaseReactActivity {

    private String pageName;
    private String pageTitle;
    private Bundle launchParams;
    private View emptyView, progressView;
    private TitleBar titleBar;
    private ImageView titleBarLine;
    /**
     * Id of the pending config request; replies carrying any other id are ignored.
     */
    private int versionRequestId;
    /**
     * Start time for the Page_Read duration reported in onPause.
     */
    private long resumeTime;

    public static void startActivity(Activity activity, String pageName,String title,Bundle launchParams) {
        // With no page name, nothing is started.
        if (TextUtils.isEmpty(pageName)) {
            return;
        }
        Intent intent = new Intent(activity, MainReactActivity.class);
        intent.putExtra(IReactNative.S_KEY_PAGE_NAME, pageName);
        intent.putExtra(IReactNative.S_KEY_TITLE, title);
        intent.putExtra(IReactNative.S_KEY_BUNDLE, launchParams);
        activity.startActivity(intent);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        Log.d("MainReactActivity", "onTrimMemory: " + level);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ac_main_react;
    }

    @Override
    public int getReactRootViewContainerId() {
        return R.id.container;
    }

    @Override
    public Bundle getLaunchOptions() {
        Bundle bundle = new Bundle();
        if(launchParams == null){
            launchParams = new Bundle();
        }
        launchParams.putInt("versionAppCode", 317);
        bundle.putBundle("nativeParams", launchParams);
        return bundle;
    }

    @Override
    public void initUIParams() {
        Intent intent = getIntent();
        // The pageName read here is the one later used by the title bar, the delegate and the
        // message filters.
        pageName = intent.getStringExtra(IReactNative.S_KEY_PAGE_NAME);
        pageTitle = intent.getStringExtra(IReactNative.S_KEY_TITLE);
        launchParams = intent.getBundleExtra(IReactNative.S_KEY_BUNDLE);
        BTStatusBarUtil.setDefaultStatusBarColor(this);
    }

    @Override
    public void initView() {
        super.initView();
        initTitleBar();
        emptyView = findViewById(R.id.empty);
        progressView = findViewById(R.id.progress);
        BTViewUtils.setViewGone(emptyView);
        // In developer support the app loads at once, with no config request and no message
        // listeners. Otherwise loading waits for the messages registered just before the request
        // is sent.
        if (mReactDelegate.getUseDeveloperSupport()) {
            //开发环境不需要加载进度条
            BTViewUtils.setViewGone(progressView);
            loadApp();
        } else {
            onRegisterMessageReceiver();
            versionRequestId = BTEngine.singleton().getCommonMgr().getReactNativeConfigList(this, pageName, true, true);
        }
    }

    private void initTitleBar() {
        titleBar = (TitleBar) findViewById(R.id.title_bar);
        titleBarLine = titleBar.getBtLine();
        BtBottomLineHelper.initTitleBarBottomLineGone(titleBarLine);
        titleBar.setLeftTool(1);
        titleBar.setOnBackListener(new TitleBar.OnBackListener() {
            @Override
            public void onBack(View view) {
                MainReactActivity.this.onBackPressed();
            }
        });
        titleBar.setTitle(pageTitle);
        // Only the "Mall_Main" page gets a search button.
        if (!TextUtils.isEmpty(pageName) && TextUtils.equals(pageName, "Mall_Main")){
            titleBar.addRightTool(15);
            titleBar.setOnSearchListener(new TitleBar.OnSearchListener() {
                @Override
                public void onSearch(View view) {
                    Intent intent = new Intent(MainReactActivity.this, MallCrazyBuySearchActivity.class);
                    startActivity(intent);
                }
            });
        }
    }

    @Override
    public BTBaseReactDelegate getReactDelegate() {
        return new BTReactDelegate(this, pageName, new BTReactDelegate.ReactCallback() {
            @Override
            public void onH5(int bundleVer) {
                BTViewUtils.setViewGone(progressView);
                BTViewUtils.setEmptyViewVisible(emptyView, MainReactActivity.this, true, false);
            }

            @Override
            public void onDegrade(int bundleVer) {
                // Detaches and clears the failed root view so that loadApp builds a new one. If
                // initBundlePath fails, onH5 may already have shown the empty view.
                if (mReactRootView.getParent() != null) {
                    ((ViewGroup) mReactRootView.getParent()).removeView(mReactRootView);
                }
                mReactRootView = null;
                if (mReactDelegate == null || !mReactDelegate.initBundlePath(pageName)) {
                    return;
                }
                BTViewUtils.setViewGone(progressView);
                //初始化降级bundle 成功后需要重新load js
                loadApp();
                BTLog.d("ReactNative-Android","MainReactActivity: " + "1 apply bundle " +  ((BTReactDelegate)mReactDelegate).getCurrentBundleVersion());
            }
        });
    }

    /**
     * With no app loaded yet, this tries once more to pick a local bundle and load it, even after
     * a failed request. Example: the request errors (error true) but a used bundle file exists, so
     * the page still loads. With an app already loaded, it only shows the empty view.
     */
    private void showFallbackView(boolean error){
        if (mReactRootView == null){
            if (mReactDelegate != null && mReactDelegate.initBundlePath(pageName)){
                BTViewUtils.setViewGone(progressView);
                BTViewUtils.setViewGone(emptyView);
                loadApp();
                BTLog.d("ReactNative-Android","MainReactActivity: " + "2 apply bundle " +  ((BTReactDelegate)mReactDelegate).getCurrentBundleVersion());

            }else {
                BTViewUtils.setViewGone(progressView);
                BTViewUtils.setEmptyViewVisible(emptyView, MainReactActivity.this, true, error);
            }
        }else {
            BTViewUtils.setViewGone(progressView);
            BTViewUtils.setEmptyViewVisible(emptyView, MainReactActivity.this, true, error);
        }
    }

    public void onRegisterMessageReceiver() {
        BTListenerMgr.registerMessageReceiver(this, "/commons/reactnative/bundle/version/list/get", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                // A missing id reads as 0 and is ignored, as are replies to other requests.
                int reqId = msg.getData().getInt("requestId", 0);
                if (reqId == 0 || reqId != versionRequestId) {
                    return;
                }
                if (ErrorCode.isOK(msg.arg1)) {
                    ReactNativeBundleVersionRes versionRes = (ReactNativeBundleVersionRes) msg.obj;
                    // An empty list falls back. A non-empty list only hides the views; loading is
                    // left to the download-state message.
                    if (versionRes == null || versionRes.getList() == null || versionRes.getList().size() == 0) {
                        showFallbackView(false);
                        return;
                    }else {
                        BTViewUtils.setViewGone(progressView);
                        BTViewUtils.setViewGone(emptyView);
                    }
                } else {
                    showFallbackView(true);
                }
            }
        });

        BTListenerMgr.registerMessageReceiver(this, "S_MESSAGE_SCROLL_CHANGE", new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                try {
                    // arg1 drives whether the title bar's bottom line shows; any failure is
                    // swallowed.
                    BtBottomLineHelper.displayTitleBarBottomLine(msg.arg1, titleBarLine);
                } catch (Exception e) {
                }
            }
        });

        BTListenerMgr.registerMessageReceiver(this, "S_MESSAGE_BUNDLE_DOWNLOAD_STATE", messageListener);
    }

    BTMessageLooper.OnMessageListener messageListener = new BTMessageLooper.OnMessageListener() {
        // Runs on the UI thread and ignores download messages for other pages.
        @Override
        public void onMessage(Message msg) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    int state = msg.what;
                    String name = msg.getData().getString(IReactNative.S_KEY_PAGE_NAME);
                    if(!TextUtils.equals(name,pageName)){
                        return;
                    }
                    if (state == IReactNative.S_DOWNLOAD_STATE_SUCCESS) {
                        // A successful download with no root view loads the app. If one is already
                        // loaded, showFallbackView shows the empty view.
                        if (mReactRootView == null) {
                            //未加载过app的情况
                            if (mReactDelegate == null || !mReactDelegate.initBundlePath(pageName)){
                                showFallbackView(false);
                                return;
                            }
                            BTViewUtils.setViewGone(progressView);
                            BTViewUtils.setViewGone(emptyView);
                            loadApp();
                            BTLog.d("ReactNative-Android","MainReactActivity: " + "3 apply bundle " +  ((BTReactDelegate)mReactDelegate).getCurrentBundleVersion());
                        }else {
                            //已加载过app
                            showFallbackView(false);
                        }
                    }else {
                        //异常
                        showFallbackView(false);
                    }
                }
            });
        }
    };

    @Override
    public void onPause() {
        super.onPause();
        AliAnalytics.logPageEvent("H5", "Page_Read",null,
                AliAnalytics.getH5LogExtInfo(getDuration(), null));
    }

    @Override
    public void onStop() {
        super.onStop();
        // The download listener is removed here and re-added in onResume. The bundle is marked
        // used only when a root view was created.
        BTListenerMgr.onUnregisterMessageReceiver(this, messageListener);
        if (mReactDelegate != null && mReactRootView != null){
            ((BTReactDelegate) mReactDelegate).onLoadSuccess();
        }
    }

    public String getDuration() {
        // Milliseconds since the last onResume.
        long r = SystemClock.elapsedRealtime() - resumeTime;
        return String.valueOf(r);
    }

    @Override
    public void onResume() {
        super.onResume();
        resumeTime = SystemClock.elapsedRealtime();
        if (mReactDelegate != null && !mReactDelegate.getUseDeveloperSupport()) {
            // Unregistering first keeps the listener from being registered twice across resumes.
            BTListenerMgr.onUnregisterMessageReceiver(this, messageListener);
            BTListenerMgr.registerMessageReceiver(this, "S_MESSAGE_BUNDLE_DOWNLOAD_STATE", messageListener);
        }
        sendEvent();
        checkInviteCode();
    }

    /**
     * Acts only when the need-check flag is set, the user is logged in and no gesture-lock or ad
     * screen or overlay is showing. The flag is cleared before the clipboard is read. A code found
     * by RegexUtils clears the clipboard and is posted, with the request id stored in
     * MainTabActivity.mGetCodeRequestId. Exceptions are swallowed and the result is always false.
     */
    protected boolean checkInviteCode(){
        boolean isInviteCodeDialogShow = false;
        try {
            if (BTEngine.singleton().getCommonMgr().isNeedCheckInviteCode()) {
                if (BTEngine.singleton().isLogin()
                        && !GesturePWDUnlockActivity.GESTURE_PWD_LAUNCHED && !AdScreenActivity.AD_SCREEN_LAUNCHED
                        && !OverlayHelper.isHasAdOverlay) {
                    BTEngine.singleton().getCommonMgr().setNeedCheckInviteCode(false);
                    CharSequence text = ClipboardUtils.getText(this);
                    if (text != null) {
                        String pwdCode = RegexUtils.getQbbPwd(text.toString());
                        if (!TextUtils.isEmpty(pwdCode)) {
                            ClipboardUtils.clear(this);
                            MainTabActivity.mGetCodeRequestId = BTEngine.singleton().getCommonMgr().requestPostInvitationCode(pwdCode);
                        }
                    }
                }
            }
        }catch (Exception e){

        }
        return isInviteCodeDialogShow;
    }

    @Override
    public void onDestroy() {
        // Unregisters all receivers, releases the delegate's references and detaches the root view
        // before the base class tears down.
        BTListenerMgr.onUnregisterMessageReceiver(this);
        ((BTReactDelegate)mReactDelegate).unRegisterActivity();
        mReactDelegate = null;
        messageListener = null;
        try {
            if (mReactRootView != null && mReactRootView.getParent() != null) {
                ((ViewGroup) mReactRootView.getParent()).removeView(mReactRootView);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        super.onDestroy();
    }

    public void sendEvent(){
        try {
            // Emits a "focused" event with focused true to JS; if no React context exists yet this
            // does nothing, and errors are swallowed.
            ReactContext reactContext = mReactInstanceManager.getCurrentReactContext();
            if (reactContext != null) {
                WritableNativeMap params = new WritableNativeMap();
                params.putBoolean("focused", true);
                reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class)
                        .emit("focused", params);
            }
        }catch (Exception e){

        }
    }
}
