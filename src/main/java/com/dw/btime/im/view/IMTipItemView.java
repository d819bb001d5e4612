/*
 * Shows a single line of centered tip text, such as a time label or a message notice, inside
 * padded root and text views. The views are found in onFinishInflate, so the setters work only on
 * a view inflated from layout. Each setter sets the root padding and the text; the message and
 * plain-text setters also set the text padding.
 */
package com.dw.btime.im.view;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;

import com.dw.btime.R;
import com.dw.btime.view.MonitorTextView;

public class IMTipItemView extends RelativeLayout {
    protected MonitorTextView mContentTv;
    private View rootView;

    public IMTipItemView(Context context) {
        super(context);
    }

    public IMTipItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IMTipItemView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * mContentTv and rootView are set only here, so they stay null on a view built directly in
     * code.
     */
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.bindViews();
    }

    private void bindViews() {
        this.mContentTv = (MonitorTextView) this.findViewById(R.id.tip_tv);
        this.rootView = this.findViewById(R.id.root);
    }

    public void setInfo(ImTimeTipItem timeTipItem) {
        // The time tip sets the text size to 12 and skips the text padding. The other setters do
        // neither, so a reused view keeps whatever size and padding it had before.
        if (timeTipItem != null && !TextUtils.isEmpty(timeTipItem.content)) {
            this.applyRootPadding(false);
            this.mContentTv.setTextSize(2, 12.0F);
            this.mContentTv.setBTTextSmaller(timeTipItem.content);
        }
    }

    /**
     * Unlike the other setters, this one does not check the content for emptiness before showing
     * it.
     */
    public void setInfo(ImMessageItem imMessageItem) {
        if (imMessageItem != null) {
            this.applyContentPadding();
            this.applyRootPadding(false);
            this.mContentTv.setBTTextSmaller(imMessageItem.content);
        }
    }

    public void setContent(String content) {
        if (!TextUtils.isEmpty(content)) {
            this.applyContentPadding();
            this.applyRootPadding(false);
            this.mContentTv.setBTTextSmaller(content);
        }
    }

    /**
     * Gives the text view equal left and right padding and equal top and bottom padding from
     * resources.
     */
    private void applyContentPadding() {
        if (this.mContentTv != null) {
            Resources resources = this.getResources();
            int paddingLeft = resources.getDimensionPixelSize(R.dimen.im_tips_padding_left);
            int paddingTop = resources.getDimensionPixelSize(R.dimen.im_tips_padding_top);
            this.mContentTv.setPadding(paddingLeft, paddingTop, paddingLeft, paddingTop);
        }
    }

    /**
     * Top padding uses the time value when showTime is true and the root top value otherwise;
     * bottom padding is always the root top value. Every current caller passes false, so top and
     * bottom are equal.
     */
    private void applyRootPadding(boolean showTime) {
        if (this.rootView != null) {
            Resources resources = this.getResources();
            int paddingLeft = resources.getDimensionPixelSize(R.dimen.im_tips_root_padding_left);
            int paddingTop = resources.getDimensionPixelSize(R.dimen.im_tips_root_padding_top);
            int paddingBottom = showTime ? resources.getDimensionPixelSize(R.dimen.im_tips_time_padding_top) : resources.getDimensionPixelSize(R.dimen.im_tips_root_padding_top);
            this.rootView.setPadding(paddingLeft, paddingBottom, paddingLeft, paddingTop);
        }
    }
}
