/*
 * Provides the mosaic tool strip, made of a pen/eraser toggle and three brush-level circles, all
 * CheckedImageView children inflated into this LinearLayout. Each click updates the checked
 * states, stores the choice in penMode and level, and reports both to the OnMosaicClickListener if
 * one is set. setLevel changes only the circles' selected state. isPen and isErasure read the
 * toggle views' checked state rather than the fields.
 */
package com.dw.btime.module.baopai.view.photoeditview;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.widget.CheckedImageView;

public class MosaicSeekBar extends LinearLayout implements View.OnClickListener {

    public static int LEVEL_1 = 1;
    public static int LEVEL_2 = 2;
    public static int LEVEL_3 = 3;
    /**
     * Defaults are pen mode and the middle level, and the first click reports them even when it
     * changes only the other setting.
     */
    private boolean penMode = true;
    private int level = LEVEL_2;

    private CheckedImageView penView;
    private CheckedImageView erasureView;
    private CheckedImageView circle1View;
    private CheckedImageView circle2View;
    private CheckedImageView circle3View;

    private OnMosaicClickListener mosaicClickListener;

    public MosaicSeekBar(Context context) {
        this(context, null);
    }

    public MosaicSeekBar(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MosaicSeekBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with this as root attaches the children directly, so initViews can find them.
        // The casts require each id in that layout to be a CheckedImageView.
        LayoutInflater.from(context).inflate(R.layout.view_photo_edit_mosaic_seekbar, this);
        initViews();
    }

    private void initViews() {
        penView = (CheckedImageView) findViewById(R.id.iv_pen);
        erasureView = (CheckedImageView) findViewById(R.id.iv_erasure);
        circle1View = (CheckedImageView) findViewById(R.id.iv_circle1);
        circle2View = (CheckedImageView) findViewById(R.id.iv_circle2);
        circle3View = (CheckedImageView) findViewById(R.id.iv_circle3);

        penView.setOnClickListener(this);
        erasureView.setOnClickListener(this);
        circle3View.setOnClickListener(this);
        circle2View.setOnClickListener(this);
        circle1View.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Pen and eraser work as a two-way toggle: clicking either one checks it and unchecks the
        // other, then reports the unchanged level with the new mode.
        if (v == penView || v == erasureView) {
            penMode = v == penView ? true : false;
            penView.setChecked(penMode);
            erasureView.setChecked(!penMode);
            if (mosaicClickListener != null) {
                mosaicClickListener.onLevelClick(penMode, level);
            }
        } else {
            // Starts from LEVEL_2, so a click on circle2, or on any other registered view that is
            // not circle1 or circle3, yields LEVEL_2. Each branch checks exactly one circle.
            int selectLevel = LEVEL_2;
            if (v == circle1View) {
                selectLevel = LEVEL_1;
                circle1View.setChecked(true);
                circle2View.setChecked(false);
                circle3View.setChecked(false);
            } else if (v == circle2View) {
                circle1View.setChecked(false);
                circle2View.setChecked(true);
                circle3View.setChecked(false);
            } else if (v == circle3View) {
                selectLevel = LEVEL_3;
                circle1View.setChecked(false);
                circle2View.setChecked(false);
                circle3View.setChecked(true);
            }
            level = selectLevel;
            if (mosaicClickListener != null) {
                mosaicClickListener.onLevelClick(penMode, level);
            }
        }
    }

    /**
     * Touches only the selected state of the circles, not their checked state. It leaves the level
     * field and the listener as they are, and any value other than the three levels changes
     * nothing.
     */
    public void setLevel(int level) {
        if (level == LEVEL_1) {
            circle1View.setSelected(true);
            circle2View.setSelected(false);
            circle3View.setSelected(false);
        } else if (level == LEVEL_2) {
            circle1View.setSelected(false);
            circle2View.setSelected(true);
            circle3View.setSelected(false);
        } else if (level == LEVEL_3) {
            circle1View.setSelected(false);
            circle2View.setSelected(false);
            circle3View.setSelected(true);
        }
    }

    public void setMosaicClickListener(OnMosaicClickListener mosaicClickListener) {
        this.mosaicClickListener = mosaicClickListener;
    }

    /**
     * Reads view state, so before any click the result depends on the checked state the layout
     * gives penView, not on the penMode default.
     */
    public boolean isPen() {
        return penView.isChecked();
    }

    public boolean isErasure() {
        return erasureView.isChecked();
    }

    public interface OnMosaicClickListener {
        void onLevelClick(boolean penModel, int level);
    }
}
