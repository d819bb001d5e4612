/*
 * Row view for one phone code entry, with country name, formatted code, an optional index letter
 * and two kinds of divider. Child views are bound in onFinishInflate, so setInfo needs an inflated
 * instance. setInfo fills the texts and picks dividers from the item's first and last flags, and
 * setLetterVisible and setLineVisible toggle parts afterwards. Tapping the code area reports the
 * shown code, minus plus signs, to the OnContentClickListener.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.dw.btime.R;

public class IntelCodeItemView extends RelativeLayout {

    private MonitorTextView countryView;
    private MonitorTextView codeView;
    private MonitorTextView letterView;
    private ImageView lineView;
    private ImageView lineEndView;
    private RelativeLayout codeLayout;

    private OnContentClickListener contentClickListener;

    public IntelCodeItemView(Context context) {
        super(context);
    }

    public IntelCodeItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IntelCodeItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        codeLayout = findViewById(R.id.rl_code);
        countryView = findViewById(R.id.tv_country);
        codeView = findViewById(R.id.tv_code);
        lineView = findViewById(R.id.line);
        lineEndView = findViewById(R.id.iv_line_end);
        letterView = findViewById(R.id.tv_char);
        codeLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                //去掉code里面的加号
                String code = codeView.getText().toString().trim();
                // Nothing is reported for an empty code; otherwise the listener gets the text
                // formatted by str_area_code with every '+' removed.
                if (!TextUtils.isEmpty(code)) {
                    code = code.replace("+", "");
                    if (IntelCodeItemView.this.contentClickListener != null) {
                        IntelCodeItemView.this.contentClickListener.onContentClick(code);
                    }

                }

            }
        });

    }

    public void setInfo(IntelCodeItem intelCodeItem) {
        if (intelCodeItem != null) {
            if (!TextUtils.isEmpty(intelCodeItem.countryName)) {
                countryView.setBTTextSmall(intelCodeItem.countryName);
            } else {
                // Texts are cleared rather than skipped so a view filled twice doesn't keep an
                // older entry's values.
                countryView.setText("");
            }
            if (!TextUtils.isEmpty(intelCodeItem.code)) {
                String code = getResources().getString(R.string.str_area_code, intelCodeItem.code);
                codeView.setBTText(code);
            } else {
                codeView.setText("");
            }

            // Padding is set on every call, giving the line an inset of area_line_padding on both
            // sides.
            lineView.setPadding(getResources().getDimensionPixelSize(R.dimen.area_line_padding), 0,
                    getResources().getDimensionPixelSize(R.dimen.area_line_padding), 0);
            if (intelCodeItem.first) {//第一行不显示那条线
                lineView.setVisibility(View.GONE);
            } else {
                lineView.setVisibility(View.VISIBLE);
            }
            if (intelCodeItem.last) {//每个字母的最后一个显示整个显示不同的线
                lineEndView.setVisibility(View.VISIBLE);
            } else {
                lineEndView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Hiding also clears the letter, and a visible request with an empty letter hides it too.
     */
    public void setLetterVisible(boolean visible, String letter) {
        if (letterView != null) {
            if (visible && !TextUtils.isEmpty(letter)) {
                letterView.setVisibility(View.VISIBLE);
                letterView.setBTText(letter);
            } else {
                letterView.setVisibility(View.GONE);
                letterView.setBTText("");
            }
        }
    }

    /**
     * Can override the visibility setInfo chose from the first flag.
     */
    public void setLineVisible(boolean visible) {
        if (lineView != null) {
            if (visible) {
                lineView.setVisibility(View.VISIBLE);
            } else {
                lineView.setVisibility(View.GONE);
            }
        }
    }

    public void setOnContentClickListener(OnContentClickListener contentClickListener) {
        this.contentClickListener = contentClickListener;
    }


    public interface OnContentClickListener {
        void onContentClick(String code);
    }
}
