package com.dw.btime.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Base of the wheel pickers: a dialog 75% of the screen wide holding the subclass's wheels under
 * a title, with cancel and confirm buttons.
 */
public abstract class BTWheelBaseDialog implements View.OnClickListener,
        BTWheelView.OnBTWheelViewSelectedListener {
    protected Context mContext;
    protected int mScreenWidth;
    protected Dialog mDialog;
    protected TextView mTitleTv;
    protected TextView mConfirmTv;
    protected TextView mCancelTv;

    public BTWheelBaseDialog(Context context) {
        mContext = context;
        mScreenWidth = context.getResources().getDisplayMetrics().widthPixels;
    }

    protected void create(boolean cancelOnTouchOutside, View view) {
        mDialog = BTDialog.create(mContext, true, view, false);
        if (mDialog != null) {
            mDialog.setCanceledOnTouchOutside(cancelOnTouchOutside);
        }
    }

    public void show() {
        if (mDialog == null || mDialog.isShowing()) {
            return;
        }
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        mDialog.show();
    }

    /** Stops the wheels where they are. */
    protected abstract void resetWheel();
}
