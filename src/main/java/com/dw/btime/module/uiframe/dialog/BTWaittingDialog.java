/*
 * Builds a modal, title-less dialog from a fixed layout, with a window background of
 * ColorDrawable(0), which Android draws as transparent, so only the layout shows. The text line
 * under the spinner is hidden whenever the text is empty. A user cancel, by the back key when
 * cancelable since touches outside never cancel, reaches whichever OnBTCancelListener is set at
 * that moment. Show and hide both tolerate being called in the wrong state.
 */
package com.dw.btime.module.uiframe.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Window;
import android.widget.TextView;

import com.dw.btime.R;

/**
 * Modal spinner with an optional line of text under it.
 */
public class BTWaittingDialog extends Dialog {
    private TextView titleTv;
    private OnBTCancelListener cancelListener;

    public BTWaittingDialog(Context context, boolean cancelable) {
        this(context, cancelable, null);
    }

    public BTWaittingDialog(Context context, boolean cancelable, String title) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.bt_waitting_dialog);
        Window window = getWindow();
        if (window != null) {
            window.setBackgroundDrawable(new ColorDrawable(0));
        }
        titleTv = (TextView) findViewById(R.id.tv_title);
        updateTitle(title);
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
        // Installed once here. It reads the field when a cancel happens, so setOnBTCancelListener
        // can swap or clear the listener later without re-registering. A dismiss from
        // hideWaittingDialog is not a cancel and does not call it.
        setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (cancelListener != null) {
                    cancelListener.onCancel();
                }
            }
        });
    }

    /**
     * Empty text hides the line.
     */
    public void updateTitle(String title) {
        // The view is looked up in the constructor just before the first call, so a layout without
        // tv_title leaves this null and all text updates do nothing.
        if (titleTv == null) {
            return;
        }
        titleTv.setText(title);
        // Both null and "" count as empty and give GONE; any other text gives VISIBLE.
        updateTitleVisible(TextUtils.isEmpty(title) ? android.view.View.GONE : android.view.View.VISIBLE);
    }

    public void updateTitleVisible(int visibility) {
        if (titleTv != null) {
            titleTv.setVisibility(visibility);
        }
    }

    public void showWaittingDialog() {
        // show() can throw when the owning window is no longer valid. The error is printed and the
        // dialog simply stays hidden.
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showWaittingDialog(boolean cancelable) {
        setCancelable(cancelable);
        showWaittingDialog();
    }

    public void hideWaittingDialog() {
        // Checking isShowing first makes repeated hides harmless no-ops.
        if (isShowing()) {
            dismiss();
        }
    }

    public void setOnBTCancelListener(OnBTCancelListener listener) {
        this.cancelListener = listener;
    }

    public interface OnBTCancelListener {
        void onCancel();
    }
}
