/*
 * A white vertical panel with two tabs, rotate and clip, each showing its own bar of buttons. Tab
 * taps toggle the tab text checks, underlines and bars, while ratio taps check a single ratio
 * button through checkClipType. Each tap is then forwarded to the OnClipRotateClickListener if one
 * is set. The views are found once in initViews, after the constructor inflates the layout into
 * this view.
 */
package com.dw.btime.module.baopai.photoeffect;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.IntRange;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.LinearLayout;

import com.dw.btime.core.utils.ViewUtils;
import com.dw.btime.module.baopai.R;
import com.dw.btime.module.baopai.widget.CheckedImageView;

public class ClipRotateBottomView extends LinearLayout implements View.OnClickListener {
    /**
     * Its checked state is what isClipChecked reports, so it must change together with the clip
     * tab.
     */
    private CheckedTextView rotateNavText;
    private CheckedTextView clipNavText;

    private View rotateBar;
    private View clipBar;

    private View clipNavLine;
    private View rotateNavLine;

    private View verticalFlipButton;
    private View horizontalFlipButton;
    private View rotate90Button;

    private CheckedImageView clipOriginalView;
    private CheckedImageView clipFreeView;
    private CheckedImageView clip1x1View;
    private CheckedImageView clip3x4View;
    private CheckedImageView clip4x3View;
    private CheckedImageView clip9x16View;
    private CheckedImageView clip16x9View;

    /**
     * Optional; while it is null, taps still update the panel but reach no one.
     */
    private OnClipRotateClickListener clickListener;

    public ClipRotateBottomView(Context context) {
        this(context, null);
    }

    public ClipRotateBottomView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ClipRotateBottomView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Attaching to root adds the layout's children to this LinearLayout, which initViews needs
        // before it can find them.
        LayoutInflater.from(context).inflate(R.layout.bottom_clip_rotate, this, true);
        this.setOrientation(LinearLayout.VERTICAL);
        this.setBackgroundColor(Color.WHITE);

        initViews();
    }

    private void initViews() {
        rotateNavText = findViewById(R.id.ck_tv_rotate_nav);
        clipNavText = findViewById(R.id.ck_tv_clip_nav);

        rotateBar = findViewById(R.id.layout_bar_rotate);
        clipBar = findViewById(R.id.layout_bar_clip);

        clipNavLine = findViewById(R.id.img_clip_nav_line);
        rotateNavLine = findViewById(R.id.img_rotate_nav_line);

        verticalFlipButton = findViewById(R.id.tv_bar_vertical_flip);
        horizontalFlipButton = findViewById(R.id.tv_bar_horizontal_flip);
        rotate90Button = findViewById(R.id.tv_bar_rotate_90_degree);

        clipOriginalView = findViewById(R.id.img_clip_original);
        clipFreeView = findViewById(R.id.img_clip_free);
        clip1x1View = findViewById(R.id.img_clip_1_1);
        clip3x4View = findViewById(R.id.img_clip_3_4);
        clip4x3View = findViewById(R.id.img_clip_4_3);
        clip9x16View = findViewById(R.id.img_clip_9_16);
        clip16x9View = findViewById(R.id.img_clip_16_9);

        // Tab taps are taken on the containing views, not on the text views, so onClick matches
        // these ids.
        findViewById(R.id.view_rotate_nav).setOnClickListener(this);
        findViewById(R.id.view_clip_nav).setOnClickListener(this);

        // These three buttons get a listener made by ViewUtils.createInternalClickListener from
        // this view and 200 ms, instead of this view directly as the other buttons do.
        verticalFlipButton.setOnClickListener(ViewUtils.createInternalClickListener(this, 200L));
        horizontalFlipButton.setOnClickListener(ViewUtils.createInternalClickListener(this, 200L));
        rotate90Button.setOnClickListener(ViewUtils.createInternalClickListener(this, 200L));

        clipOriginalView.setOnClickListener(this);
        clipFreeView.setOnClickListener(this);
        clip1x1View.setOnClickListener(this);
        clip3x4View.setOnClickListener(this);
        clip4x3View.setOnClickListener(this);
        clip9x16View.setOnClickListener(this);
        clip16x9View.setOnClickListener(this);

        // Close and confirm only forward to onCancel and onConfirm and change nothing in the
        // panel.
        findViewById(R.id.img_bar_close).setOnClickListener(this);
        findViewById(R.id.img_bar_confirm).setOnClickListener(this);
    }

    /**
     * Types map to buttons as 0 original, 1 free, 2 1:1, 3 3:4, 4 4:3, 5 9:16 and 6 16:9, and -1
     * also checks the free button. Any value from -1 to 6 therefore leaves exactly one button
     * checked, and any other value leaves all unchecked. Each button is set on every call, which
     * clears the previous choice.
     */
    public void checkClipType(@IntRange(from = -1L, to = 6L) int clipType) {
        if(clipType == 0) {
            clipOriginalView.setChecked(true);
        }else{
            clipOriginalView.setChecked(false);
        }

        if(clipType == 1 || clipType == -1) {
            clipFreeView.setChecked(true);
        }else{
            clipFreeView.setChecked(false);
        }

        if(clipType == 2) {
            clip1x1View.setChecked(true);
        }else{
            clip1x1View.setChecked(false);
        }

        if(clipType == 3) {
            clip3x4View.setChecked(true);
        }else{
            clip3x4View.setChecked(false);
        }

        if(clipType == 4) {
            clip4x3View.setChecked(true);
        }else{
            clip4x3View.setChecked(false);
        }

        if(clipType == 5) {
            clip9x16View.setChecked(true);
        }else{
            clip9x16View.setChecked(false);
        }

        if(clipType == 6) {
            clip16x9View.setChecked(true);
        }else{
            clip16x9View.setChecked(false);
        }
    }


    @Override
    public void onClick(View v) {
        // A null view is ignored.
        if(v == null) {
            return;
        }
        int id = v.getId();
        if(id == R.id.view_rotate_nav) {
            // The panel switches to rotate before the listener is told, so the listener already
            // sees the new state, for example isClipChecked returning false.
            rotateNavText.setChecked(true);
            clipNavText.setChecked(false);
            ViewUtils.setViewVisible(rotateNavLine);
            ViewUtils.setViewGone(clipNavLine);

            ViewUtils.setViewVisible(rotateBar);
            ViewUtils.setViewGone(clipBar);

            if(clickListener != null) {
                clickListener.onRotateNavClick();
            }

        } else if(id == R.id.view_clip_nav) {
            // Mirrors the rotate branch: the clip text, underline and bar become active and the
            // rotate ones are hidden.
            rotateNavText.setChecked(false);
            clipNavText.setChecked(true);
            ViewUtils.setViewGone(rotateNavLine);
            ViewUtils.setViewVisible(clipNavLine);

            ViewUtils.setViewGone(rotateBar);
            ViewUtils.setViewVisible(clipBar);

            if(clickListener != null) {
                clickListener.onClipNavClick();
            }

        } else if(id == R.id.img_bar_close) {
            // 取消
            if(clickListener != null) {
                clickListener.onCancel();
            }
        } else if(id == R.id.img_bar_confirm) {
            // 确定
            if(clickListener != null) {
                clickListener.onConfirm();
            }
        } else if(id == R.id.tv_bar_vertical_flip) {
            // 垂直翻转
            if(clickListener != null) {
                clickListener.onVerticalFlip();
            }
        } else if(id == R.id.tv_bar_horizontal_flip) {
            // 水平翻转
            if(clickListener != null) {
                clickListener.onHorizontalFlip();

            }
        } else if(id == R.id.tv_bar_rotate_90_degree) {
            // 旋转90°
            if(clickListener != null) {
                clickListener.onRotate90Degree();
            }

        } else if(id == R.id.img_clip_original) {
            // Each ratio button first updates the checks and then passes the same type, 0 to 6, to
            // the listener; -1 is never sent from here.
            checkClipType(0);

            if(clickListener != null) {
                clickListener.onClipTypeClick(0);
            }
        } else if(id == R.id.img_clip_free) {
            checkClipType(1);

            if(clickListener != null) {
                clickListener.onClipTypeClick(1);
            }
        } else if(id == R.id.img_clip_1_1) {
            checkClipType(2);

            if(clickListener != null) {
                clickListener.onClipTypeClick(2);
            }
        } else if(id == R.id.img_clip_3_4) {
            checkClipType(3);

            if(clickListener != null) {
                clickListener.onClipTypeClick(3);
            }
        } else if(id == R.id.img_clip_4_3) {
            checkClipType(4);

            if(clickListener != null) {
                clickListener.onClipTypeClick(4);
            }
        } else if(id == R.id.img_clip_9_16) {
            checkClipType(5);

            if(clickListener != null) {
                clickListener.onClipTypeClick(5);
            }
        } else if(id == R.id.img_clip_16_9) {
            checkClipType(6);

            if(clickListener != null) {
                clickListener.onClipTypeClick(6);
            }
        }

    }

    /**
     * Reflects the clip tab text's checked state, which onClick sets true on a clip tab tap and
     * false on a rotate tab tap.
     */
    public boolean isClipChecked() {
        return clipNavText.isChecked();
    }
    /**
     * Replaces any earlier listener; passing null stops all callbacks.
     */
    public void setOnClipRotateClickListener(OnClipRotateClickListener listener) {
        clickListener = listener;
    }

    /**
     * Receives the panel's taps; onClipTypeClick gets the same 0 to 6 type that checkClipType was
     * just given.
     */
    public interface OnClipRotateClickListener {
        void onCancel();
        void onConfirm();

        void onRotateNavClick();
        void onClipNavClick();

        void onVerticalFlip();
        void onHorizontalFlip();
        void onRotate90Degree();

        void onClipTypeClick(@IntRange(from = 0L, to = 6L) int clipType);
    }
}
