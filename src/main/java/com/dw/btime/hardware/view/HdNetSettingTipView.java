/*
 * Shows a network-setting tip whose next button forwards taps to an optional try-again listener.
 * onFinishInflate also makes the whole view its own click listener, but onClick reacts only to the
 * next_tv id, so taps elsewhere on the tip are consumed with no effect.
 */
package com.dw.btime.hardware.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;

public class HdNetSettingTipView extends RelativeLayout implements View.OnClickListener{
    private TextView                nextText;
    /**
     * Package-private and set through setOnTryAgainClickListener; while it is null, clicks on next
     * are dropped.
     */
    OnTryAgainClickListener          tryAgainListener;

    public HdNetSettingTipView(Context context) {
        super(context);
    }

    public HdNetSettingTipView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HdNetSettingTipView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // A clickable root takes touches inside the tip instead of letting them fall through to
        // views behind it.
        setOnClickListener(this);
        nextText = (TextView) findViewById(R.id.next_tv);
        nextText.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.next_tv) {
            if(tryAgainListener != null){
                tryAgainListener.onTryAgainClick(v);
            }
        }
    }

    public interface OnTryAgainClickListener{
        void onTryAgainClick(View v);
    }

    public void setOnTryAgainClickListener(OnTryAgainClickListener listener){
        tryAgainListener = listener;
    }
}
