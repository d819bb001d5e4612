/*
 * Presents a caller-supplied view in a title-less dialog pinned to the bottom of the screen at
 * full screen width. showActionBar dismisses any dialog already shown, detaches the view from its
 * old parent, builds a new dialog through createDialog and shows it. The dialog field holds at
 * most one live dialog, and dismiss, hideShareBar and unRegister clear it. Dismiss events go to
 * whichever listener is set when they fire.
 */
package com.dw.btime.hardware.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.dw.btime.R;
import com.dw.btime.util.ScreenUtils;

public class HdActionBar {
    DialogInterface.OnDismissListener dismissListener;

    private Context context;
    private Dialog dialog;
    private View contentView;

    public HdActionBar(Context context) {
        this.context = context;
    }

    public void unRegister() {
        dismiss();
        this.context = null;
        this.contentView = null;
    }

    public boolean isShowing() {
        return this.dialog != null ? this.dialog.isShowing() : false;
    }

    public void dismiss() {
        if (this.dialog != null) {
            this.dialog.dismiss();
            this.dialog = null;
        }
    }

    /**
     * Stores the new dialog in the field before returning it. requestFeature comes before
     * setContentView because Android rejects window features requested after content is added. The
     * background color has a zero alpha byte, so the window background is transparent and only the
     * content view is drawn.
     */
    private Dialog createDialog(Context context) {
        dialog = new Dialog(context, R.style.bt_custom_dialog);
        Window window = dialog.getWindow();
        if (window == null) {
            return null;
        }
        window.setWindowAnimations(R.style.action_bar_anim);
        window.setGravity(Gravity.BOTTOM);
        int screenWidth = ScreenUtils.getScreenWidth(this.context);
        ViewGroup.LayoutParams windowParams = new ViewGroup.LayoutParams(screenWidth, ViewGroup.LayoutParams.WRAP_CONTENT);
        window.requestFeature(Window.FEATURE_NO_TITLE);

        window.setBackgroundDrawable(new ColorDrawable(0xffffff));
        window.setContentView(contentView, windowParams);
        return dialog;
    }

    public void showActionBar(View contentView) {
        if (contentView == null) {
            return;
        }
        try {
            dismiss();
            // A view can have only one parent, so it is removed from any earlier container before
            // the dialog takes it.
            if (contentView.getParent() != null) {
                ((ViewGroup) contentView.getParent()).removeView(contentView);
            }
            this.contentView = contentView;
            dialog = createDialog(context);
            if (dialog == null) {
                return;
            }
            // The wrapper reads dismissListener only when the dialog closes, so a listener set
            // after showing still receives the event.
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    if (dismissListener != null) {
                        dismissListener.onDismiss(dialogInterface);
                    }
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Unlike dismiss, this leaves the field set when the dialog exists but is not showing.
     */
    public void hideShareBar() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;
        }
    }

    public boolean isShareBarShow() {
        return dialog != null && dialog.isShowing();
    }

    public void setOnDismissListener(DialogInterface.OnDismissListener listener) {
        this.dismissListener = listener;
    }
}
