package com.dw.btime.module.uiframe;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.v4.app.Fragment;

import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.module.uiframe.dialog.BTWaittingDialog;

/**
 * Base of the app's fragments: receivers registered in onRegisterMessageReceiver live from
 * onCreate to onDestroy.
 */
public class LifeProcessorFragment extends Fragment {
    /**
     * The log-track info of what the page shows, passed along with its logs.
     */
    protected String mLogTrack;
    /** When the page was last shown (elapsedRealtime); page-read logs measure from it. */
    protected long mFragmentStartTime;
    private BTWaittingDialog mWaittingDialog;
    private BTWaittingDialog.OnBTCancelListener mWaittingCancelListener;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onRegisterMessageReceiver();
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

    @Override
    public void onResume() {
        super.onResume();
        mFragmentStartTime = SystemClock.elapsedRealtime();
    }

    /** Milliseconds since the page was last shown, as the page-read logs take it. */
    public String getDuration() {
        return String.valueOf(SystemClock.elapsedRealtime() - mFragmentStartTime);
    }

    public String getPageName() {
        return null;
    }

    /**
     * Lets the fragment add extras to each intent it starts.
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
        if (getContext() == null) {
            return;
        }
        if (mWaittingDialog == null) {
            mWaittingDialog = new BTWaittingDialog(getContext(), cancelable, title);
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
    public void onDestroy() {
        super.onDestroy();
        BTListenerMgr.onUnregisterMessageReceiver(this);
        hideBTWaittingDialog(true);
    }
}
