/*
 * Row of avatars loaded from file items, plus an animation that reveals a last avatar and slides
 * the group left. setInfo stores the items, resets each slot to the default image and asks the
 * image loader for the bitmaps. The shared imageTarget maps each result to a slot by matching
 * requestTag against the stored items and then using that item's index. doAnimation scales the
 * last avatar in; when that ends, the slide shrinks the group's left margin to zero and hides the
 * first avatar. allowDoAnimation reports whether that slide has not yet run.
 */
package com.dw.btime.parentv3.view;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class ParentV3PersonListView extends FrameLayout {
    private ImageView firstAvatar;
    private View avatarGroup;
    private ImageView avatar1;
    private ImageView avatar2;
    private ImageView avatar3;
    private ImageView avatar4;
    private ImageView lastAvatar;

    /**
     * Items from the last setInfo call. The loader callbacks search this list by requestTag, so
     * results whose tag is not in it are ignored.
     */
    private List<FileItem> fileItems;

    private Animation scaleInAnimation;
    private ValueAnimator slideAnimator;
    /**
     * Starting left margin of the avatar group in pixels, read from dimens; the slide shrinks it
     * to zero.
     */
    private int emotionMarginLeft;


    public ParentV3PersonListView(@NonNull Context context) {
        super(context);
    }

    public ParentV3PersonListView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ParentV3PersonListView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        firstAvatar = findViewById(R.id.first_avatar);
        avatarGroup = findViewById(R.id.avatar_group);
        avatar1 = findViewById(R.id.avatar1);
        avatar2 = findViewById(R.id.avatar2);
        avatar3 = findViewById(R.id.avatar3);
        avatar4 = findViewById(R.id.avatar4);
        lastAvatar = findViewById(R.id.last_avatar);
        // The listener is attached once here, so the end of the scale-in can start the slide.
        scaleInAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.parentv3_person_avatar_scale_in);
        scaleInAnimation.setAnimationListener(animationListener);
        emotionMarginLeft = getResources().getDimensionPixelSize(R.dimen.parentv3_task_emotion_margin_left);
    }

    public void setInfo(List<FileItem> fileItems) {
        if (fileItems != null) {
            this.fileItems = fileItems;
            for (FileItem fileItem : fileItems) {
                // Each slot is reset to the default image before its bitmap arrives, so avatars
                // from an earlier call are not left showing.
                setAvatarBitmap(fileItem.index, null);
                fileItem.displayWidth = getResources().getDimensionPixelSize(R.dimen.parentv3_task_emotion_avatar_width);
                fileItem.displayHeight = getResources().getDimensionPixelSize(R.dimen.parentv3_task_emotion_avatar_height);
                BTImageLoader.loadImages(getContext(), fileItems, imageTarget);
            }
        }
    }

    private void setAvatarBitmap(int index, Bitmap bitmap) {
        // index selects the slot: 0 is firstAvatar, 1 to 4 are avatar1 to avatar4, and 5 is
        // lastAvatar, which is also made visible. Any other index is ignored.
        switch (index) {
            case 0:
                setCircleAvatar(firstAvatar, bitmap);
                break;
            case 1:
                setCircleAvatar(avatar1, bitmap);
                break;
            case 2:
                setCircleAvatar(avatar2, bitmap);
                break;
            case 3:
                setCircleAvatar(avatar3, bitmap);
                break;
            case 4:
                setCircleAvatar(avatar4, bitmap);
                break;
            case 5:
                setCircleAvatar(lastAvatar, bitmap);
                BTViewUtils.setViewVisible(lastAvatar);
                break;
            default:
                break;
        }
    }

    private void setCircleAvatar(ImageView avatarView, Bitmap bitmap) {
        if (avatarView != null) {
            if (bitmap != null) {
                try {
                    // The bitmap goes through BTBitmapUtils.getCircleCornerBitmap before display.
                    // An OutOfMemoryException there falls back to the default avatar, as does a
                    // null bitmap.
                    bitmap = BTBitmapUtils.getCircleCornerBitmap(bitmap, 0);
                    avatarView.setImageBitmap(bitmap);
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                    avatarView.setImageResource(R.drawable.ic_relative_default_f1);
                }
            } else {
                avatarView.setImageResource(R.drawable.ic_relative_default_f1);
            }
        }
    }

    /**
     * One target shared by all avatar loads. Each callback finds the matching items by requestTag,
     * and both the placeholder and error callbacks show the default avatar.
     */
    private ITarget<Bitmap> imageTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int requestTag) {
            setAvatarBitmap(result, requestTag);
        }

        @Override
        public void loadPlaceholder(Drawable placeholder, int requestTag) {
            if (fileItems != null) {
                for (FileItem item : fileItems) {
                    if (item.requestTag == requestTag) {
                        ParentV3PersonListView.this.setAvatarBitmap(item.index, null);
                    }
                }
            }
        }

        @Override
        public void loadError(Drawable errorDrawable, int requestTag) {
            if (fileItems != null) {
                for (FileItem item : fileItems) {
                    if (item.requestTag == requestTag) {
                        ParentV3PersonListView.this.setAvatarBitmap(item.index, null);
                    }
                }
            }
        }

        // Applies a loaded bitmap to every stored item with this requestTag, so items that share a
        // tag all get the same bitmap.
        public void setAvatarBitmap(Bitmap bitmap, int requestTag) {
            if (fileItems != null) {
                for (FileItem item : fileItems) {
                    if (item.requestTag == requestTag) {
                        ParentV3PersonListView.this.setAvatarBitmap(item.index, bitmap);
                    }
                }
            }
        }
    };

    private Animation.AnimationListener animationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {

        }

        @Override
        public void onAnimationEnd(Animation animation) {
            // Only the end of scaleInAnimation starts the slide; any other animation reporting to
            // this listener is ignored.
            if (animation == scaleInAnimation) {
                startSlideAnimation();

            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }
    };

    public void doAnimation() {
        if (lastAvatar != null && scaleInAnimation != null) {
            BTViewUtils.setViewVisible(lastAvatar);
            // Cancelling and clearing first means a repeated call restarts the scale-in from its
            // beginning.
            scaleInAnimation.cancel();
            lastAvatar.clearAnimation();
            lastAvatar.startAnimation(scaleInAnimation);
        }
    }

    private void startSlideAnimation() {
        // The animator and its listeners are built once and reused. Later calls only set the
        // duration and restart it.
        if (slideAnimator == null) {
            slideAnimator = ValueAnimator.ofFloat(0.0F, 1.0F);
            slideAnimator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    // Progress is forced to 1 at the end, so the group's margin is exactly 0
                    // before the first avatar is hidden.
                    setSlideProgress(1.0f);
                    BTViewUtils.setViewGone(firstAvatar);
                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    float currentValue;
                    try {
                        currentValue = (float) valueAnimator.getAnimatedValue();
                        setSlideProgress(currentValue);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        slideAnimator.setDuration(200);
        // cancel before start stops any run already in progress, so each call restarts the slide
        // from 0.
        slideAnimator.cancel();
        slideAnimator.start();
    }

    private void setSlideProgress(float progress) {
        if (avatarGroup != null) {
            // The margin is emotionMarginLeft * (1 - progress), clamped to at least 0. With a 40px
            // margin, progress 0.25 gives 30 and 1.0 gives 0, while progress 0 or below keeps the
            // full 40.
            int leftMargin = (int) (emotionMarginLeft * (1.0f - progress));
            int realValue = emotionMarginLeft;
            if (leftMargin < emotionMarginLeft) {
                if (leftMargin < 0) {
                    leftMargin = 0;
                }
                realValue = leftMargin;
            }
            FrameLayout.LayoutParams layoutParams = (LayoutParams) avatarGroup.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.leftMargin = realValue;
                avatarGroup.setLayoutParams(layoutParams);
            }
        }
    }

    public void loadLastAvatar(String gsonOrUrl) {
        // The new item is appended to the stored list, when there is one, so the shared target can
        // match its requestTag.
        FileItem lastAvatarFile = new FileItem(0, 5, 1, BaseItem.createKey(5L));
        // Any string containing "http" is treated as a URL; anything else is kept as gson data for
        // the loader.
        if (gsonOrUrl.contains("http")) {
            lastAvatarFile.url = gsonOrUrl;
        } else {
            lastAvatarFile.gsonData = gsonOrUrl;
        }
        if (fileItems != null) {
            fileItems.add(lastAvatarFile);
        }
        BTImageLoader.loadImage(getContext(), lastAvatarFile, imageTarget);
    }

    public boolean allowDoAnimation() {
        if (avatarGroup != null && lastAvatar != null) {
            FrameLayout.LayoutParams layoutParams = (LayoutParams) avatarGroup.getLayoutParams();
            // True only while the group still has a positive left margin, meaning the slide has
            // not finished, and the last avatar is visible.
            return layoutParams.leftMargin > 0 && lastAvatar.getVisibility() == VISIBLE;
        }
        return false;
    }
}
