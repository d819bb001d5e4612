package com.dw.btime.module.uiframe;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;

import com.dw.btime.AliAnalytics;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;

import java.util.HashMap;

/**
 * Base of the app's screens. onCreate runs the steps initWindow, generateIdLayout, initIntent,
 * initUIParams, initViewsV1, onRegisterMessageReceiver and initDataV1 in that order; message
 * receivers registered through registerMessageReceiver are dropped in onDestroy. Keeps
 * ActivityStack current and logs the page view when the screen leaves the front.
 */
public class LifeProcessorActivity extends FragmentActivity {
    /**
     * True while one of the app's screens is started; false once the last one stops.
     */
    protected static boolean mIsAppActive = false;
    private static int startedCount = 0;

    protected long mPageStartTime;
    /**
     * Extra fields of the next page-view log; subclasses set it before super.onPause().
     */
    protected HashMap<String, String> mLogExt;
    /**
     * The log-track info of what the page shows, passed along with its logs.
     */
    protected String mLogTrack;
    private BTWaittingDialog mWaittingDialog;
    private BTWaittingDialog.OnBTCancelListener mWaittingCancelListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityStack.push(this);
        mPageStartTime = SystemClock.elapsedRealtime();
        initWindow();
        int layoutId = generateIdLayout();
        if (layoutId > 0) {
            setContentView(layoutId);
        }
        initSavedBundle(savedInstanceState);
        initIntent(getIntent());
        initUIParams();
        initViewsV1();
        onRegisterMessageReceiver();
        initDataV1();
    }

    /**
     * The content layout; 0 means the subclass sets its own content.
     */
    public int generateIdLayout() {
        return 0;
    }

    public void initWindow() {
    }

    public void initSavedBundle(Bundle savedInstanceState) {
    }

    public void initIntent(Intent intent) {
    }

    public void initUIParams() {
    }

    public void initViewsV1() {
    }

    public void initDataV1() {
    }

    /**
     * Subclasses register their message receivers here.
     */
    public void onRegisterMessageReceiver() {
    }

    public void registerMessageReceiver(String action, BTMessageLooper.OnMessageListener listener) {
        BTListenerMgr.registerMessageReceiver(this, action, listener);
    }

    public void unregisterMessageReceiver(BTMessageLooper.OnMessageListener listener) {
        BTListenerMgr.onUnregisterMessageReceiver(this, listener);
    }

    /**
     * The page name of the logs; null logs no page view.
     */
    public String getPageName() {
        return null;
    }

    public boolean needPageLog() {
        return true;
    }

    /**
     * Lets a screen add extras to each intent it starts.
     */
    public void putCustomExtras(Intent intent) {
    }

    public void showWaitDialog() {
        showBTWaittingDialog();
    }

    public void hideWaitDialog() {
        hideBTWaittingDialog();
    }

    public void showBTWaittingDialog() {
        showBTWaittingDialog(null, true);
    }

    public void showBTWaittingDialog(boolean cancelable) {
        showBTWaittingDialog(null, cancelable);
    }

    /**
     * One dialog per page: a later call updates the text and the cancelable flag of the one
     * already built.
     */
    public void showBTWaittingDialog(String title, boolean cancelable) {
        if (isFinishing()) {
            return;
        }
        if (mWaittingDialog == null) {
            mWaittingDialog = new BTWaittingDialog(this, cancelable, title);
        } else {
            mWaittingDialog.setCancelable(cancelable);
            mWaittingDialog.updateTitle(title);
        }
        mWaittingDialog.setOnBTCancelListener(mWaittingCancelListener);
        mWaittingDialog.showWaittingDialog();
    }

    public void updateBTWaittingDialogTitle(String title) {
        if (mWaittingDialog != null) {
            mWaittingDialog.updateTitle(title);
        }
    }

    public void setOnBTWaittingDialogCancelListener(BTWaittingDialog.OnBTCancelListener listener) {
        mWaittingCancelListener = listener;
        if (mWaittingDialog != null) {
            mWaittingDialog.setOnBTCancelListener(listener);
        }
    }

    public void hideBTWaittingDialog() {
        hideBTWaittingDialog(false);
    }

    /**
     * release also drops the dialog, so the next show builds a new one.
     */
    public void hideBTWaittingDialog(boolean release) {
        if (mWaittingDialog != null) {
            try {
                mWaittingDialog.hideWaittingDialog();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (release) {
                mWaittingDialog = null;
            }
        }
    }

    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (intent != null) {
            putCustomExtras(intent);
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onStart() {
        super.onStart();
        startedCount++;
    }

    @Override
    protected void onResume() {
        super.onResume();
        mIsAppActive = true;
        mPageStartTime = SystemClock.elapsedRealtime();
        ActivityStack.push(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        String pageName = getPageName();
        if (needPageLog() && pageName != null) {
            AliAnalytics.logHitPageEvent(pageName, AliAnalytics.getReferPageName(),
                    SystemClock.elapsedRealtime() - mPageStartTime, mLogExt);
        }
        mLogExt = null;
    }

    @Override
    protected void onStop() {
        super.onStop();
        if (startedCount > 0) {
            startedCount--;
        }
        if (startedCount == 0) {
            mIsAppActive = false;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BTListenerMgr.onUnregisterMessageReceiver(this);
        hideBTWaittingDialog(true);
        ActivityStack.remove(this);
    }
}
