/*
 * A panel with a title, a close button and a brightness seek bar that reports each finished drag
 * to a listener. A touch lock, shared by the seek bar's touch handler, its change listener and
 * setInfo, allows one drag and then blocks touches until setInfo supplies a new value. Views are
 * found in onFinishInflate, so setTitle and setInfo must come after inflation.
 */
package com.dw.btime.hardware.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.R;

public class HdLightSelectView extends LinearLayout {
    private TextView titleView;
    private ImageView closeView;
    private SeekBar seekBar;
    private OnLightSelectListener lightSelectListener;


    public HdLightSelectView(Context context) {
        super(context);
    }

    public HdLightSelectView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HdLightSelectView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * While true, the touch listener consumes every touch event, so the seek bar never receives
     * them and its thumb cannot move.
     */
    boolean touchLocked = false;

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        titleView = (TextView) findViewById(R.id.title_tv);
        closeView = (ImageView) findViewById(R.id.close_iv);
        seekBar = (SeekBar) findViewById(R.id.light_seek_bar);

        seekBar.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return touchLocked;
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            // Locks touches before notifying, so the listener reads the final progress and the
            // value cannot change again until setInfo unlocks it.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                touchLocked = true;
                if (lightSelectListener != null) {
                    lightSelectListener.onLightSelect(seekBar);
                }
            }
        });

        closeView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (lightSelectListener != null) {
                    lightSelectListener.onClose(v);
                }
            }
        });
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    /**
     * Unlocks touches and then moves the bar. The programmatic change reaches onProgressChanged
     * with fromUser false, which does nothing, so the listener is not called.
     */
    public void setInfo(int lightness) {
        touchLocked = false;
        seekBar.setProgress(lightness);
    }

    public void setOnLightSelectListener(OnLightSelectListener listener) {
        this.lightSelectListener = listener;
    }

    public interface OnLightSelectListener {
        void onLightSelect(SeekBar bar);
        void onClose(View view);
    }
}
