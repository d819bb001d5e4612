/*
 * Pull-to-refresh indicator layout whose three child images are found by id after inflation: a
 * frame-animated progress image, a pull image driven by drawable level, and a slogan image. Every
 * public method does nothing when its child or that child's drawable is missing, so calls made
 * before onFinishInflate have no effect.
 */
package com.dw.btime.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;

public class RefreshProgressView extends LinearLayout {
    /**
     * Upper bound for setLevel; levels are clamped into 0..20.
     */
    public static final int MAX_LEVEL = 20;
    private ImageView progressImage;
    private ImageView downProgressImage;
    private ImageView sloganImage;
    public RefreshProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * If the layout lacks one of these ids, the field stays null and the matching methods do
     * nothing.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        progressImage = (ImageView)findViewById(R.id.iv_update_bar_progress);
        downProgressImage = (ImageView)findViewById(R.id.update_bar_down);
        sloganImage = (ImageView)findViewById(R.id.iv_slogan);
    }
    /**
     * Visibility is changed only when it differs. Both INVISIBLE and GONE become VISIBLE, while
     * hiding always uses GONE so the image gives up its space.
     */
    public void setSloganVisible(boolean v) {
        if (sloganImage != null) {
            if (v) {
                if (sloganImage.getVisibility() == INVISIBLE || sloganImage.getVisibility() == GONE) {
                    sloganImage.setVisibility(VISIBLE);
                }
            } else {
                if (sloganImage.getVisibility() == VISIBLE) {
                    sloganImage.setVisibility(GONE);
                }
            }
        }
    }
    public void setDownProgressVisible(boolean v) {
        if (downProgressImage != null) {
            if (v) {
                if (downProgressImage.getVisibility() == INVISIBLE
                        || downProgressImage.getVisibility() == GONE) {
                    downProgressImage.setVisibility(VISIBLE);
                }
            } else {
                if (downProgressImage.getVisibility() == VISIBLE) {
                    downProgressImage.setVisibility(GONE);
                }
            }
        }
    }

    /**
     * Visibility changes go through BTViewUtils rather than direct setVisibility calls.
     */
    public void setProgressVisible(boolean v) {
        if (progressImage != null) {
            if (v) {
                BTViewUtils.setViewVisible(progressImage);
            } else {
                BTViewUtils.setViewGone(progressImage);
            }
        }
    }

    /**
     * The progress image's drawable must be an AnimationDrawable, because the cast throws
     * ClassCastException for any other type.
     */
    public void startProgress() {
        if (progressImage != null && progressImage.getDrawable() != null) {
            AnimationDrawable drawable = (AnimationDrawable)progressImage.getDrawable();
            drawable.start();
        }
    }

    public void stopProgress() {
        if (progressImage != null && progressImage.getDrawable() != null) {
            AnimationDrawable drawable = (AnimationDrawable)progressImage.getDrawable();
            drawable.stop();
        }
    }

    /**
     * Out-of-range levels are clamped: −3 becomes 0, 25 becomes 20, and 12 is passed through
     * unchanged. The drawable decides how a level is shown.
     */
    public void setLevel(int level) {
        if (downProgressImage != null && downProgressImage.getDrawable() != null) {
            if (level < 0) {
                level = 0;
            } else if (level > MAX_LEVEL) {
                level = MAX_LEVEL;
            }
            downProgressImage.getDrawable().setLevel(level);
        }
    }
}
