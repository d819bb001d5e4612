/*
 * Builds a dialog's content from a layout, fills in a relative's title and name, and reports the
 * admin's choice. showDialog wraps this view in a Dialog on its first call and reuses that Dialog
 * afterwards. Each button dismisses the dialog and then calls the click listener's positive or
 * negative method.
 */
package com.dw.btime.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.view.dialog.BTDialog;

/**
 * The dialog in which the baby's admin answers a relative's request for rights: the relative's
 * title and account name, and agree / refuse. Either button closes the dialog.
 */
public class AuthorityRequestDialogView extends LinearLayout {
    private final TextView titleView;
    private final TextView nameView;
    private BTDialog.OnDlgClickListener clickListener;
    private DialogInterface.OnCancelListener cancelListener;
    private Dialog dialog;

    public AuthorityRequestDialogView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        setBackgroundColor(0xffffffff);
        LayoutInflater.from(context).inflate(R.layout.authority_request_dialog_view, this, true);
        titleView = (TextView) findViewById(R.id.tv_title);
        nameView = (TextView) findViewById(R.id.tv_name);
        findViewById(R.id.btn_positive).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog closes even when no click listener is set.
                dismiss();
                if (clickListener != null) {
                    clickListener.onPositiveClick();
                }
            }
        });
        findViewById(R.id.btn_negative).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (clickListener != null) {
                    clickListener.onNegativeClick();
                }
            }
        });
    }

    public void setDlgOnClickListener(BTDialog.OnDlgClickListener listener) {
        clickListener = listener;
    }

    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        cancelListener = listener;
    }

    public void setInfo(RelaListItem.RelaListRelItem item) {
        // With no item or no relative, the texts keep whatever they showed before.
        if (item == null || item.relative == null) {
            return;
        }
        titleView.setText(item.relative.getTitle());
        nameView.setText(item.relative.getRsName());
    }

    public void showDialog() {
        if (dialog == null) {
            dialog = new Dialog(getContext(), R.style.bt_custom_dialog);
            dialog.setContentView(this);
            // The cancel listener is read only here, when the Dialog is first made, so
            // setOnCancelListener must be called before the first showDialog to take effect.
            dialog.setOnCancelListener(cancelListener);
        }
        dialog.show();
    }

    private void dismiss() {
        // Lets a tap before any showDialog, or after the dialog has already closed, pass without a
        // second dismiss.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
