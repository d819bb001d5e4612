/*
 * Wraps a Dialog built from one of two layouts chosen by type. The constructor finds the views,
 * makes both buttons dismiss the dialog before calling the listener, and sets the content, so
 * callers set the texts and a listener and then call show. The listener is read only when a button
 * is pressed, so it can be set or replaced any time before that. Cancelling the dialog reports
 * onCancel rather than onNegative.
 */
package com.dw.btime.module.baopai.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.dw.btime.module.baopai.R;

/**
 * Two-button dialog. TYPE_INPUT shows an edit box pre-filled with the message and hands its text
 * to onPositive; TYPE_MESSAGE shows the message and hands null.
 */
public class MessageDialog {
    public static final int TYPE_MESSAGE = 1;
    public static final int TYPE_INPUT = 2;

    public interface MessageListener {
        void onPositive(String inputText);

        void onNegative();

        void onCancel();
    }

    private final Dialog dialog;
    private final TextView messageView;
    private final EditText inputView;
    private final TextView positiveView;
    private final TextView negativeView;
    private MessageListener listener;

    public MessageDialog(Context context, int type) {
        dialog = new Dialog(context);
        // Only TYPE_INPUT selects the edit layout; TYPE_MESSAGE and any other value get the
        // message layout, so exactly one of inputView and messageView is null.
        boolean input = type == TYPE_INPUT;
        View root = LayoutInflater.from(context).inflate(input ? R.layout.sticker_input_dialog : R.layout.bp_custom_hdialog, null);
        inputView = input ? (EditText) root.findViewById(R.id.et_input) : null;
        messageView = input ? null : (TextView) root.findViewById(R.id.msg_tv);
        // The two layouts name their buttons differently, so the ids are picked to match the
        // layout that was inflated.
        positiveView = (TextView) root.findViewById(input ? R.id.btn_ok : R.id.confirm_tv);
        negativeView = (TextView) root.findViewById(input ? R.id.btn_cancel : R.id.cancel_tv);
        positiveView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissed first, so the dialog is already gone when the listener runs. A button
                // press goes through dismiss, which does not fire the cancel listener.
                dialog.dismiss();
                if (listener != null) {
                    // Message dialogs pass null; input dialogs pass the edited text, which may be
                    // empty.
                    listener.onPositive(inputView != null ? inputView.getText().toString() : null);
                }
            }
        });
        negativeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onNegative();
                }
            }
        });
        // Fires only when the dialog is cancelled, not on the button dismissals above, so each
        // close reports exactly one callback.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
        dialog.setContentView(root);
    }

    public void setMessage(String message) {
        if (inputView != null) {
            inputView.setText(message);
            // Puts the cursor after the pre-filled text, so typing appends to it.
            inputView.setSelection(inputView.getText().length());
        } else {
            messageView.setText(message);
        }
    }

    public void setPositive(String text) {
        positiveView.setText(text);
    }

    public void setNegative(String text) {
        negativeView.setText(text);
    }

    public void setOnBtnListener(MessageListener listener) {
        this.listener = listener;
    }

    public void show() {
        dialog.show();
    }
}
