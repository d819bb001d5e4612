/*
 * A horizontal header card for pregnancy information: an avatar, a status line with an optional
 * time, the pregnancy week, stature, weight and an edit button. The constructor inflates the
 * layout into this view, sets its orientation, background and padding, and keeps the child views.
 * Each setter writes straight into one of those children. The view holds no other state, so the
 * setters can be called in any order and as often as needed.
 */
package com.dw.btime.bpgnt.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

public class PgntBabyInfoView extends LinearLayout {
    private ImageView avatarImage;
    private TextView statusView;
    private TextView statusTimeView;
    private TextView pregWeekView;
    private TextView statureView;
    private TextView weightView;
    private View editView;
    private LinearLayout weightContainer, lengthContainer;

    public PgntBabyInfoView(Context context) {
        this(context, null);
    }

    public PgntBabyInfoView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public PgntBabyInfoView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = LayoutInflater.from(context);
        // Passing this as the root attaches the inflated children directly to this LinearLayout.
        inflater.inflate(R.layout.view_pgnt_baby_info, this);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundResource(R.drawable.icon_pregnant_background);
        int padding = ScreenUtils.dp2px(context, 12);
        // 12dp on the left, top and bottom, and a narrower 8dp on the right.
        setPadding(padding, padding, ScreenUtils.dp2px(context, 8), padding);

        avatarImage = findViewById(R.id.img_baby_info_avatar);
        statusView = findViewById(R.id.tv_baby_info_status);
        statusTimeView = findViewById(R.id.tv_preg_day);
        pregWeekView = findViewById(R.id.preg_week);
        statureView = findViewById(R.id.tv_baby_info_stature);
        weightView = findViewById(R.id.tv_baby_info_weight);
        weightContainer = findViewById(R.id.weight_container);
        lengthContainer = findViewById(R.id.length_container);
        editView = findViewById(R.id.iv_edit);
    }

    /**
     * Unlike the text setters, this one has no null check, so the layout must contain the edit
     * view.
     */
    public void setEditOnClickListener(View.OnClickListener listener) {
        editView.setOnClickListener(listener);
    }

    /**
     * Two overloads: one takes a string resource id, the other a ready-made string, and both
     * target the same status view.
     */
    public void setPgntStatus(@StringRes int status) {
        if (statusView != null) {
            statusView.setText(status);
        }
    }

    public void setPgntStatus(String status) {
        if (statusView != null) {
            statusView.setText(status);
        }
    }

    /**
     * Hiding removes the time view from the layout, so the views after it close the gap.
     */
    public void setPgntStatusTimeVisible(boolean isVisible) {
        if (isVisible) {
            BTViewUtils.setViewVisible(statusTimeView);
        } else {
            BTViewUtils.setViewGone(statusTimeView);
        }
    }

    public void setPgntEditImageVisible(boolean isVisible) {
        if (isVisible) {
            BTViewUtils.setViewVisible(editView);
        } else {
            BTViewUtils.setViewGone(editView);
        }

    }

    public void setPgntStatusTime(String time) {
        if (statusTimeView != null) {
            statusTimeView.setText(time);
        }
    }

    public void setPregWeek(String pregWeek) {
        if (pregWeekView != null) {
            pregWeekView.setText(pregWeek);
        }
    }

    public void setStature(String stature) {
        if (statureView != null) {
            statureView.setText(stature);
        }
    }

    public void setWeight(String weight) {
        if (weightView != null) {
            weightView.setText(weight);
        }
    }

    /**
     * The bitmap is cropped to a circle, with 0 passed as the background colour. If cropping
     * throws OutOfMemoryException, or if the bitmap is null, the default baby-head drawable is
     * shown instead. Nothing happens when the avatar view is absent from the layout.
     */
    public void setAvatar(Bitmap bitmap) {
        if (avatarImage != null) {
            Bitmap circle;
            if (bitmap != null) {
                try {
                    int backgroundColor = 0;
                    circle = BTBitmapUtils.getCircleCornerBitmap(bitmap, backgroundColor);
                    avatarImage.setImageBitmap(circle);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                    avatarImage.setImageResource(R.drawable.pic_pgnt_head_baby_bg);
                }
            } else {
                avatarImage.setImageResource(R.drawable.pic_pgnt_head_baby_bg);
            }
        }
    }

    /**
     * Exposes the avatar view, for example so a caller can load an image into it directly instead
     * of going through setAvatar.
     */
    public ImageView getAvatarImage() {
        return avatarImage;
    }

    /**
     * These two toggles use INVISIBLE, not gone, so a hidden weight or length container keeps its
     * space and the other items in the row do not move.
     */
    public void setWeightContainerVisible(boolean isVisible) {
        if (isVisible) {
            weightContainer.setVisibility(VISIBLE);
        } else {
            weightContainer.setVisibility(INVISIBLE);
        }
    }

    public void setLengthContainerVisible(boolean isVisible) {
        if (isVisible) {
            lengthContainer.setVisibility(VISIBLE);
        } else {
            lengthContainer.setVisibility(INVISIBLE);
        }
    }
}
