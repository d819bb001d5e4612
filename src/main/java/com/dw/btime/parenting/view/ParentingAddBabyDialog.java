/*
 * Shows an in-layout prompt about babies with up to three round avatars and names, two message
 * lines and two buttons, fading in and out instead of opening a window dialog. It must be inflated
 * from XML, because onFinishInflate finds the child views and loads the default avatar that
 * setBabyInfos and the image callbacks rely on. setBabyInfos picks avatar slots by baby count,
 * starts one image load per baby and sets texts by the isNoBaby flag; show and hide animate alpha
 * over animDuration milliseconds. Either button hides the view first and then calls the listener,
 * which is dropped when the view leaves the window.
 */
package com.dw.btime.parenting.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;

import java.util.List;

public class ParentingAddBabyDialog extends RelativeLayout {
    /**
     * Fade length in milliseconds for both show and hide.
     */
    private final int animDuration = 250;
    private Context context;
    private Drawable defaultAvatar;
    private View leftAvatarLayout;
    private View rightAvatarLayout;
    private View middleAvatarLayout;
    private ImageView leftAvatar;
    private ImageView rightAvatar;
    private ImageView middleAvatar;
    private TextView leftAvatarName;
    private TextView rightAvatarName;
    private TextView middleAvatarName;
    private TextView msg1View;
    private TextView msg2View;
    private TextView leftButton;
    private TextView rightButton;
    private OnDlgClickListener dlgClickListener;
    /**
     * The running hide fade, or null when none; show uses it to tell a fade-out in progress from a
     * settled state.
     */
    private ObjectAnimator goneAnimator;

    public interface OnDlgClickListener {
        void onPositiveClick();
        void onNegativeClick();
    }

    public ParentingAddBabyDialog(Context context) {
        super(context);
        this.context = context;
    }

    public ParentingAddBabyDialog(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public ParentingAddBabyDialog(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        msg1View = findViewById(R.id.tv_msg1);
        msg2View = findViewById(R.id.tv_msg2);
        leftButton = findViewById(R.id.tv_left);
        rightButton = findViewById(R.id.tv_right);
        leftAvatarLayout = findViewById(R.id.ll_avatar_left);
        rightAvatarLayout = findViewById(R.id.ll_avatar_right);
        middleAvatarLayout = findViewById(R.id.ll_avatar_middle);
        leftAvatar = findViewById(R.id.iv_avatar_left);
        rightAvatar = findViewById(R.id.iv_avatar_right);
        middleAvatar = findViewById(R.id.iv_avatar_middle);
        leftAvatarName = findViewById(R.id.tv_avatar_left);
        rightAvatarName = findViewById(R.id.tv_avatar_right);
        middleAvatarName = findViewById(R.id.tv_avatar_middle);
        // Fallback image for placeholder and error callbacks when the loader gives no drawable.
        defaultAvatar = context.getResources().getDrawable(R.drawable.ic_default_avatar);

        // The left button maps to onPositiveClick and the right one to onNegativeClick, whatever
        // texts setBabyInfos put on them.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (dlgClickListener != null) {
                    dlgClickListener.onPositiveClick();
                }
            }
        });
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hide();
                if (dlgClickListener != null) {
                    dlgClickListener.onNegativeClick();
                }
            }
        });
    }

    public void setDlgClickListener(OnDlgClickListener listener) {
        dlgClickListener = listener;
    }

    /**
     * Does nothing for a null or empty list, leaving previous texts and avatars in place. Only the
     * first three babies are shown.
     */
    public void setBabyInfos(List<BabyData> babyDatas, boolean isNoBaby) {
        if (babyDatas != null && !babyDatas.isEmpty()) {
            final int avatarSize = Math.min(3, babyDatas.size());
            for (int i = 0; i < avatarSize; ++i) {
                // The loop index is copied to a final so each image callback updates its own
                // avatar slot.
                final int index = i;
                BabyData babyData = babyDatas.get(i);
                // A null baby or a missing avatar yields an empty string, which goes to gsonData
                // since it has no "http".
                String avatarUrl = "";
                if (babyData != null && !TextUtils.isEmpty(babyData.getAvatar())) {
                    avatarUrl = babyData.getAvatar();
                }
                String name = "";
                if (babyData != null && !TextUtils.isEmpty(babyData.getNickName())) {
                    name = babyData.getNickName();
                }
                setAvatarName(name, i, avatarSize);
                // The key is the current nanosecond time, so each avatar load gets its own file
                // item key.
                FileItem fileItem = new FileItem(0, 0, String.valueOf(System.nanoTime()));
                fileItem.isAvatar = true;
                if (avatarUrl.contains("http")) {
                    fileItem.url = avatarUrl;
                } else {
                    fileItem.gsonData = avatarUrl;
                }
                // Display width and height are taken from the avatar dimension resources.
                fileItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.parenting_add_avatar_width);
                fileItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.parenting_add_avatar_height);
                // The cast requires the dialog to live in an Activity context; callbacks may
                // arrive after this loop ends and use the captured index and avatarSize.
                BTImageLoader.loadImage((Activity)getContext(), fileItem, new ITarget<Bitmap>() {
                    @Override
                    public void loadResult(Bitmap bitmap, int errCode) {
                        onBitmapLoaded(bitmap, errCode);
                    }

                    @Override
                    public void loadPlaceholder(Drawable drawable, int errCode) {
                        // Placeholder and error both show the given drawable, or the default
                        // avatar when none is given.
                        getAvatarView(index, avatarSize).setImageDrawable(drawable != null ? drawable : defaultAvatar);
                    }

                    @Override
                    public void loadError(Drawable drawable, int errCode) {
                        getAvatarView(index, avatarSize).setImageDrawable(drawable != null ? drawable : defaultAvatar);
                    }

                    public void onBitmapLoaded(Bitmap bitmap, int errCode) {
                        setAvatarBitmap(bitmap, index, avatarSize);
                    }
                });
            }
            // isNoBaby selects the two-message layout with the add-baby text on the right button;
            // otherwise the first message is hidden and the left button gets the str_to_set text.
            if (isNoBaby) {
                msg1View.setVisibility(View.VISIBLE);
                msg1View.setText(context.getResources().getString(R.string.str_parenting_no_baby_dialog_title1));
                msg2View.setText(context.getResources().getString(R.string.str_parenting_no_baby_dialog_title2));
                leftButton.setText(context.getResources().getString(R.string.str_guide_finish_info_ok));
                rightButton.setText(context.getResources().getString(R.string.str_babylist_addbaby));
            } else {
                msg1View.setVisibility(View.GONE);
                msg2View.setText(context.getResources().getString(R.string.str_parenting_baby_changed_dialog_title));
                leftButton.setText(context.getResources().getString(R.string.str_to_set));
                rightButton.setText(context.getResources().getString(R.string.str_guide_finish_info_ok));
            }
        }
    }

    /**
     * Slot layout by count: one baby uses only the middle slot; two use left and right with middle
     * hidden; three use left, right and middle. For three babies, indices 0 and 1 do not touch the
     * middle slot, and index 2 shows it.
     */
    private void setAvatarName(String name, int index, int totalSize) {
        switch (index) {
            case 0:
                if (totalSize == 1) {
                    middleAvatarLayout.setVisibility(View.VISIBLE);
                    middleAvatarName.setText(name);
                    leftAvatarLayout.setVisibility(View.GONE);
                    rightAvatarLayout.setVisibility(View.GONE);
                } else {
                    leftAvatarLayout.setVisibility(View.VISIBLE);
                    leftAvatarName.setText(name);
                }
                break;
            case 1:
                rightAvatarLayout.setVisibility(View.VISIBLE);
                rightAvatarName.setText(name);
                if (totalSize == 2) {
                    middleAvatarLayout.setVisibility(View.GONE);
                }
                break;
            case 2:
                middleAvatarLayout.setVisibility(View.VISIBLE);
                middleAvatarName.setText(name);
                break;
        }
    }

    /**
     * Matches the slots chosen by setAvatarName: index 0 is middle for a single baby and left
     * otherwise, index 1 is right, and any other index is middle.
     */
    private ImageView getAvatarView(int index, int totalSize) {
        if (index == 0) return totalSize == 1 ? middleAvatar : leftAvatar;
        return index == 1 ? rightAvatar : middleAvatar;
    }

    private void setAvatarBitmap(Bitmap bitmap, int index, int totalSize) {
        // A null bitmap leaves the placeholder or error image in place.
        if (bitmap == null) return;
        try {
            // The bitmap is rounded first; any exception there or while setting it is printed, and
            // the slot keeps its previous image.
            bitmap = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);
            switch (index) {
                case 0:
                    if (totalSize == 1) {
                        middleAvatarLayout.setVisibility(View.VISIBLE);
                        middleAvatar.setImageBitmap(bitmap);
                        leftAvatarLayout.setVisibility(View.GONE);
                        rightAvatarLayout.setVisibility(View.GONE);
                    } else {
                        leftAvatarLayout.setVisibility(View.VISIBLE);
                        leftAvatar.setImageBitmap(bitmap);
                    }
                    break;
                case 1:
                    rightAvatarLayout.setVisibility(View.VISIBLE);
                    rightAvatar.setImageBitmap(bitmap);
                    break;
                case 2:
                    middleAvatarLayout.setVisibility(View.VISIBLE);
                    middleAvatar.setImageBitmap(bitmap);
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void show() {
        // Does nothing when already visible, unless a hide fade is running, which is cancelled.
        // Otherwise the alpha animates from 0 to 1.
        if (goneAnimator != null) {
            goneAnimator.removeAllListeners();
            goneAnimator.cancel();
            goneAnimator = null;
        } else if (getVisibility() == View.VISIBLE) return;
        BTViewUtils.setViewVisible(this);
        ObjectAnimator visibleAnimator = ObjectAnimator.ofFloat(this, "alpha", 0, 1);
        visibleAnimator.setDuration(animDuration);
        visibleAnimator.start();
    }

    public void hide() {
        if (getVisibility() == View.GONE) return;
        // The animator is kept in the field so a show during the fade can cancel it before the
        // view goes away.
        goneAnimator = ObjectAnimator.ofFloat(this, "alpha", 1, 0);
        goneAnimator.setDuration(animDuration);
        goneAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // Clearing the field here lets show fall back to its visibility check once the
                // view is gone.
                goneAnimator = null;
                BTViewUtils.setViewGone(ParentingAddBabyDialog.this);
            }
        });
        goneAnimator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Dropping the listener stops a detached view from calling back; after reattaching,
        // setDlgClickListener must be called again.
        if (dlgClickListener != null) {
            dlgClickListener = null;
        }
    }
}
