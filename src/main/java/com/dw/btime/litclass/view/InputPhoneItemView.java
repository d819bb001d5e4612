/*
 * Wraps one phone-number input row whose child views come from the layout it is inflated from.
 * onFinishInflate finds the edit text and remove icon and hooks them up: every text change reports
 * the raw text through OnCheckInputListener, and a tap on the icon hands this row to
 * OnRemoveListener so the parent can drop it. getPhone returns the trimmed number, and setError
 * and setNormal only change the text color.
 */
package com.dw.btime.litclass.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.dw.btime.R;

/**
 * One phone number field with a remove button (layout input_phone_item). setError marks the number
 * red until setNormal.
 */
public class InputPhoneItemView extends LinearLayout {
    private static final int COLOR_NORMAL = 0xFF323232;
    private static final int COLOR_ERROR = 0xFFFF4444;

    /**
     * Stays null until onFinishInflate, so getPhone, setError and setNormal need the view to come
     * from a layout inflation first.
     */
    private EditText phoneEdit;
    private OnRemoveListener removeListener;
    private OnCheckInputListener checkInputListener;

    public interface OnRemoveListener {
        void onRemove(InputPhoneItemView itemView);
    }

    public interface OnCheckInputListener {
        void onCheck(String input);
    }

    public InputPhoneItemView(Context context) {
        super(context);
    }

    public InputPhoneItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * The layout must contain et_phone and iv_remove; without them this throws when it tries to
     * attach the listeners.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        phoneEdit = (EditText) findViewById(R.id.et_phone);
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (checkInputListener != null) {
                    // Called after every edit with the untrimmed text, unlike getPhone, which
                    // trims.
                    checkInputListener.onCheck(s.toString());
                }
            }
        });
        findViewById(R.id.iv_remove).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (removeListener != null) {
                    // Passes this row itself, so one listener can serve many rows and tell which
                    // one to remove.
                    removeListener.onRemove(InputPhoneItemView.this);
                }
            }
        });
    }

    public void setOnRemoveListener(OnRemoveListener listener) {
        removeListener = listener;
    }

    public void setOnCheckInputListener(OnCheckInputListener listener) {
        checkInputListener = listener;
    }

    /**
     * Trims the text, so spaces on either side are not part of the returned number.
     */
    public String getPhone() {
        return phoneEdit.getText().toString().trim();
    }

    /**
     * Only the text color changes; the text is not cleared and no message is shown.
     */
    public void setError() {
        phoneEdit.setTextColor(COLOR_ERROR);
    }

    public void setNormal() {
        phoneEdit.setTextColor(COLOR_NORMAL);
    }
}
