/*
 * Shows a ShareBarView inside a bottom-aligned dialog and relays its events. Each showShareBar
 * call builds a new view and dialog. The view's cancel and share taps close the dialog, any close
 * of the dialog reports onHide, and a share tap also passes the chosen target on. unInit drops the
 * context, dialog and listener, after which showShareBar does nothing.
 */
package com.dw.btime.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dw.btime.R;

/**
 * The share targets sheet at the bottom of the screen. The style (a ShareBarView.ShareStyle
 * value) picks which targets it lists; a tapped target closes the sheet and goes to the listener.
 */
public class QbbShareBar {

    public interface OnQbbShareBarListener {
        void onShow();

        void onHide();

        void onShare(int type);
    }

    private Context mContext;
    private final int mStyle;
    private Dialog mDialog;
    private OnQbbShareBarListener mListener;

    public QbbShareBar(Context context, int style) {
        mContext = context;
        mStyle = style;
    }

    public void setOnShareBarListener(OnQbbShareBarListener listener) {
        mListener = listener;
    }

    public boolean isShareBarShow() {
        return mDialog != null && mDialog.isShowing();
    }

    public void showShareBar() {
        showShareBar(mStyle);
    }

    /** Shows the sheet with the targets of style. */
    public void showShareBar(int style) {
        // Does nothing once unInit has cleared the context, while a sheet is already up, or when
        // the activity is finishing.
        if (mContext == null || isShareBarShow()) {
            return;
        }
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) {
            return;
        }
        View view = new ShareBarView(mContext).setStyleView(style)
                .setOnShareItemClickListener(new ShareBarView.OnShareItemClick() {
                    @Override
                    public void onCancel() {
                        hideShareBar();
                    }

                    @Override
                    public void onShare(int item) {
                        // The sheet is closed before the chosen target is passed on.
                        hideShareBar();
                        if (mListener != null) {
                            mListener.onShare(item);
                        }
                    }
                }).build();
        mDialog = new Dialog(mContext, R.style.bt_custom_dialog);
        Window window = mDialog.getWindow();
        if (window != null) {
            // Android requires window features to be requested before setContentView, so this call
            // must stay first.
            window.requestFeature(Window.FEATURE_NO_TITLE);
            // A transparent background lets the sheet's own view set its look.
            window.setBackgroundDrawable(new ColorDrawable(0));
            window.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        mDialog.setCanceledOnTouchOutside(true);
        // Fires however the dialog is closed, whether by hideShareBar, a tap outside or the back
        // key, so onHide is the one signal that the sheet is gone.
        mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (mListener != null) {
                    mListener.onHide();
                }
            }
        });
        mDialog.show();
        if (mListener != null) {
            mListener.onShow();
        }
    }

    public void hideShareBar() {
        if (isShareBarShow()) {
            mDialog.dismiss();
        }
    }

    public void unInit() {
        hideShareBar();
        // Nulling the dialog makes isShareBarShow return false from here on.
        mDialog = null;
        mListener = null;
        mContext = null;
    }
}
