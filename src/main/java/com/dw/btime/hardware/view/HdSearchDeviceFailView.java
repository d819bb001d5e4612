/*
 * Shows the failure state after a device search and forwards taps on its retry text and its
 * cannot-find text to a single OnErrorViewClickListener. Every constructor forces vertical
 * orientation. The texts are looked up in onFinishInflate, so both ids must exist in the inflated
 * layout.
 */
package com.dw.btime.hardware.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.R;

import java.util.HashMap;

public class HdSearchDeviceFailView extends LinearLayout {
    private OnErrorViewClickListener errorClickListener;
    public HdSearchDeviceFailView(Context context) {
        super(context);

        setOrientation(VERTICAL);
    }

    public HdSearchDeviceFailView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        setOrientation(VERTICAL);
    }

    public HdSearchDeviceFailView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        setOrientation(VERTICAL);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        TextView tryAgain = findViewById(R.id.try_again_tv);
        // The retry is logged to analytics only after a listener has handled it; with no listener
        // set, neither the callback nor the log happens.
        tryAgain.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if(errorClickListener != null){
                    errorClickListener.onTryAgainClick(v);
                    HashMap<String, String> ext = new HashMap<>();
                    ext.put("Type", "Try_Again");
                    AliAnalytics.logAiV3("AI_SEARCH_DEVICE_FAIL", "Click", null, ext);
                }
            }
        });
        TextView canNotFindHd = findViewById(R.id.can_not_find_hd_tv);
        // Unlike retry, this click sends no analytics event.
        canNotFindHd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (errorClickListener != null) {
                    errorClickListener.onClickCanNotFindHd();
                }
            }
        });
    }

    public  interface OnErrorViewClickListener{
        void onTryAgainClick(View view);
        void onClickCanNotFindHd();
    }

    /**
     * Can be set after inflation because the click handlers read the field on each tap; passing
     * null silences both texts.
     */
    public void setOnErrorViewClickListener(OnErrorViewClickListener listener){
        errorClickListener = listener;
    }
}
