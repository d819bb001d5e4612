/*
 * Builds the shared behaviour of a full-screen action panel whose item icons animate in and out
 * and whose chosen item is reported to an OnAddActiActionListener only after the exit animations
 * finish. Subclasses bind the views and supply the entry animations. A touch records the chosen
 * AnimType in mZoomType and starts an item or background exit animation. When an exit animation
 * that carries the out-listener ends, the whole view fades out, the items are hidden and
 * notifyActionClick maps mZoomType to one listener callback. The view then becomes GONE and
 * mIsShow returns to false when the background hide animation ends.
 */
package com.dw.btime.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.Flurry;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.bravero.webser.ad.api.AdBanner;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.BTDateUtils;
import com.dw.btime.util.Utils;

import java.util.Date;

/**
 * Most view fields stay null here and are filled by subclasses in onFinishInflate, so every use of
 * them in this class is either null-checked or happens after inflation.
 */
public class AddActiActionBaseView extends FrameLayout {
    public interface OnDismissListener {
        void onDismiss();
    }
    /**
     * Exactly one of these callbacks fires per dismissal, chosen from mZoomType once the exit
     * animation has ended.
     */
    public interface OnAddActiActionListener {
        void onClickPhoto();
        void onClickPhotoVideo();
        void onClickTakePhotos();
        void onClickVideo();
        void onClickAudio();
        void onClickText();
        void onClickFirst();
        void onClickGrowth();
        void onClickBBStory();
        void onClickNotice();
        void onClickPraise();
        void onClickWork();
        void onClickPgntWeight();
    }

    public static final class ActionType {
        public static final int ACTION_TAKE_PHOTO = 0;
        public static final int ACTION_VIDEO = 1;
        public static final int ACTION_AUDIO = 2;
        public static final int ACTION_ADD_PHOTO = 3;
        public static final int ACTION_RANDOM = 4;
        public static final int ACTION_WEIGHT_HEIGHT = 5;
        public static final int ACTION_TEXT = 6;
        public static final int ACTION_EXPRESSION = 7;
        public static final int ACTION_FIRST_TIME = 8;
        public static final int ACTION_RECOD_PGNT = 9;
        public static final int ACTION_BBSTORY = 10;
    }
    /**
     * Values held in mZoomType; ANIM_TYPE_NONE means no item has been chosen since the panel was
     * last shown, and ANIM_TYPE_BG means the background was tapped, for which no callback fires.
     */
    public class AnimType {
        public static final int ANIM_TYPE_NONE  = 0;
        public static final int ANIM_TYPE_PHOTO = 1;
        public static final int ANIM_TYPE_VIDEO = 2;
        public static final int ANIM_TYPE_PHOTO_VIDEO = 3;
        public static final int ANIM_TYPE_SHOT = 4;
        public static final int ANIM_TYPE_TEXT = 5;
        public static final int ANIM_TYPE_BG = 6;
        public static final int ANIM_TYPE_AUDIO = 7;
        public static final int ANIM_TYPE_FIRST = 8;
        public static final int ANIM_TYPE_GROUTH = 9;
        public static final int ANIM_TYPE_BBSTORY = 10;
        public static final int ANIM_TYPE_NOTICE = 11;
        public static final int ANIM_TYPE_PRAISE = 12;
        public static final int ANIM_TYPE_WORK = 13;
        public static final int ANIM_TYPE_PGNT_WEIGHT = 14;
    }

    protected View mPhotoView;
    protected View mVideoView;
    protected View mRecordView;
    protected TextView mLeftTv;
    protected TextView mRightTv;

    protected ImageView mBgIv;
    protected ImageView mPhotoIv;
    protected ImageView mVideoIv;
    protected ImageView mRecordIv;
    protected TextView mRecordTv;

    /**
     * Set true by a subclass when it shows the panel and false only when the background hide
     * animation ends.
     */
    protected boolean mIsShow = false;
    /**
     * True from the start of an out-listener animation until its end, so callers can tell that a
     * dismissal is in progress.
     */
    protected   boolean mIsShowAnimation = false;
    /**
     * Once this leaves ANIM_TYPE_NONE it is not reset in this class; a subclass resets it when the
     * panel is shown again.
     */
    protected int mZoomType = AnimType.ANIM_TYPE_NONE;
    protected ImageView mTakePhotosIv;
    protected View mTakePhotosView;
    protected AddActGGView addActAdView;
    protected Animation mItemZoomIn;
    protected Animation mBgAnimationIn;
    protected Animation mBgAnimationOut;
    protected View mPhotoVideoView;
    protected ImageView mPhotoVideoIv;
    protected Animation mItemZoomOut;
    /**
     * Of the four jump-out animations only this one gets the out-listener, so its end alone drives
     * the dismissal when several items jump out together.
     */
    protected Animation mAnimationOut;
    protected Animation mAnimationOut2;
    protected Animation mAnimationOut3;
    protected Animation mAnimationOut4;
    protected Animation mAnimationIn;
    protected Animation mAnimationIn2;
    protected Animation mAnimationIn3;
    protected Animation mHeadInAnimation;
    protected Animation mHeadOutAnimation;

    /**
     * Start offset in milliseconds for staggering entry animations, e.g. a second item starts 50
     * ms and a third 100 ms after the first.
     */
    protected static final int START_OFFSET = 50;
    OnAddActiActionListener actionListener;

    public boolean isShow() {
        return mIsShow;
    }
    public boolean isShowAnimation(){return  mIsShowAnimation;}

    protected AdBanner mAdBanner;

    public void setOnAddActActionListener(OnAddActiActionListener listener) {
        this.actionListener = listener;
    }

    /**
     * Animations are loaded inside the superclass constructor, so a subclass initInAnim override
     * runs before the subclass's own field initializers and constructor body and must not rely on
     * them.
     */
    public AddActiActionBaseView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initAnimations(context);
    }

    private void initAnimations(Context context) {
        // Shared by mItemZoomOut and mAnimationOut, so either an item zoom-out or the background
        // jump-out ends the panel the same way.
        Animation.AnimationListener mOutAnimListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {
                mIsShowAnimation = true;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIsShowAnimation = false;
                // The current animation is cleared first so the background hide starts from the
                // view's plain state; items are hidden, and the listener is called last, after the
                // panel has begun to close.
                clearAnimation();
                startAnimation(mBgAnimationOut);
                setItemVisible(false);
                notifyActionClick();
            }
        };

        // Runs only when the background hide animation ends, which makes this the single place
        // where the panel becomes GONE and stops being shown.
        Animation.AnimationListener mHideAnimListener = new Animation.AnimationListener() {

            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                setVisibility(GONE);
                mIsShow = false;
            }
        };

        // One Animation instance is reused for whichever item is chosen; this is possible because
        // a touch is accepted only while mZoomType is ANIM_TYPE_NONE.
        mItemZoomOut = AnimationUtils.loadAnimation(context, R.anim.timeline_actionbar_item_scale_out);
        mItemZoomOut.setAnimationListener(mOutAnimListener);

        mItemZoomIn = AnimationUtils.loadAnimation(context, R.anim.timeline_actionbar_item_scale_in);

        mBgAnimationIn = AnimationUtils.loadAnimation(context, R.anim.timeline_actionbar_show);
        mBgAnimationOut = AnimationUtils.loadAnimation(context, R.anim.timeline_actionbar_hide);
        mBgAnimationOut.setAnimationListener(mHideAnimListener);

        // Hook for subclasses to create mAnimationIn, mAnimationIn2 and mAnimationIn3; the base
        // version leaves them null.
        initInAnim(context);

        mAnimationOut = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_out_animset);
        mAnimationOut2 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_out_animset);
        mAnimationOut3 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_out_animset);
        mAnimationOut4 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_out_animset);
        mAnimationOut.setAnimationListener(mOutAnimListener);

        mHeadInAnimation = AnimationUtils.loadAnimation(context, R.anim.head_in_animation);
        // Fill-after keeps the ad header at the end state of the animation instead of snapping
        // back when it finishes.
        mHeadInAnimation.setFillEnabled(true);
        mHeadInAnimation.setFillAfter(true);
        mHeadOutAnimation = AnimationUtils.loadAnimation(context, R.anim.head_out_animation);
        mHeadOutAnimation.setFillEnabled(true);
        mHeadOutAnimation.setFillAfter(true);
    }

    /**
     * Each branch checks actionListener separately, so with no listener set a chosen item closes
     * the panel but nothing is logged or called; ANIM_TYPE_NONE and ANIM_TYPE_BG match no branch.
     */
    private void notifyActionClick() {
        if (mZoomType == AnimType.ANIM_TYPE_PHOTO) {
            if (actionListener != null) {
                // Event name passed to Flurry.logEvent before the callback is invoked.
                Flurry.logEvent("Click Action Photo");
                actionListener.onClickPhoto();
            }
        } else if (mZoomType == AnimType.ANIM_TYPE_VIDEO) {
            if (actionListener != null) {
                Flurry.logEvent("Click Action Video");
                actionListener.onClickVideo();
            }
        } else if (mZoomType == AnimType.ANIM_TYPE_PHOTO_VIDEO) {
            if (actionListener != null) {
                Flurry.logEvent("Click Action Photo");
                actionListener.onClickPhotoVideo();
            }
        } else if (mZoomType == AnimType.ANIM_TYPE_SHOT) {
            if (actionListener != null) {
                Flurry.logEvent("Click Action Video");
                actionListener.onClickTakePhotos();
            }
        } else if (mZoomType == AnimType.ANIM_TYPE_TEXT) {
            if (actionListener != null) {
                Flurry.logEvent("Add Activity By Text");
                actionListener.onClickText();
            }
        } else if (mZoomType == AnimType.ANIM_TYPE_FIRST) {
            if (actionListener != null) {
                Flurry.logEvent("Add Activity By First Time");
                actionListener.onClickFirst();
            }
        }else if (mZoomType == AnimType.ANIM_TYPE_AUDIO) {
            if (actionListener != null) {
                Flurry.logEvent("Add Activity By Audio");
                actionListener.onClickAudio();
            }
        }else if (mZoomType == AnimType.ANIM_TYPE_GROUTH) {
            if (actionListener != null) {
                Flurry.logEvent("Add Activity By Growth");
                actionListener.onClickGrowth();
            }
        }else if (mZoomType == AnimType.ANIM_TYPE_BBSTORY) {
            // These four types invoke their callback without logging an event.
            if (actionListener != null) {
                actionListener.onClickBBStory();
            }
        }else if (mZoomType == AnimType.ANIM_TYPE_NOTICE) {
            if (actionListener != null) {
                actionListener.onClickNotice();
            }
        }else if (mZoomType == AnimType.ANIM_TYPE_PRAISE) {
            if (actionListener != null) {
                actionListener.onClickPraise();
            }
        }else if (mZoomType == AnimType.ANIM_TYPE_WORK) {
            if (actionListener != null) {
                actionListener.onClickWork();
            }
        } else if (mZoomType == AnimType.ANIM_TYPE_PGNT_WEIGHT) {
            if (actionListener != null) {
                actionListener.onClickPgntWeight();
            }
        }
    }

    /**
     * Uses one Date for both values so the shown date and the age computed from the birth time
     * refer to the same moment; does nothing if the ad view was not bound.
     */
    public void setBabyInfo(long birth) {
        if (addActAdView != null) {
            Date curDate = new Date();
            addActAdView.setDate(curDate);
            addActAdView.setAge(BTDateUtils.getSpecialBabyAge(getContext(), birth, curDate));
        }
    }

    /**
     * The banner is stored even when null, and the image loader is always called, with a null
     * FileItem when there is no banner or the picture string is empty.
     */
    public void setAdBanner(AdBanner adBanner) {
        this.mAdBanner = adBanner;
        FileItem fileItem = null;
        if (mAdBanner != null) {
            // The picture string may be either a link or serialized data, so it is routed into url
            // or gsonData by the check below.
            String urlOrGson = Utils.getPicture(adBanner.getPictureList());
            if (!TextUtils.isEmpty(urlOrGson)) {
                // The key is built from the current time in milliseconds, so each call produces a
                // different item key.
                fileItem = new FileItem(0, 0, String.valueOf(System.currentTimeMillis()));
                fileItem.displayWidth = getResources().getDimensionPixelOffset(R.dimen.add_act_ad_img_width);
                fileItem.displayHeight = getResources().getDimensionPixelOffset(R.dimen.add_act_ad_img_height);
                fileItem.index = 0;

                // Any string containing "http" anywhere is treated as a link; everything else is
                // kept as serialized data.
                if (urlOrGson.contains("http")) {
                    fileItem.url = urlOrGson;
                } else {
                    fileItem.gsonData = urlOrGson;
                }
            }
        }
        BTImageLoader.loadImage(getContext(), fileItem, addActAdView);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
    }

    /**
     * Empty hooks; setItemVisible is called from the out-listener, so a subclass that leaves it
     * empty keeps its items visible while the panel fades.
     */
    protected void setItemVisible(boolean visible) {}
    protected void initInAnim(Context context){}

    /**
     * Needs only an attached view, not a visible one, so the chosen item still zooms out; any
     * running animation on it is cleared first so the zoom starts immediately.
     */
    protected void startZoomOut(View itemView) {
        if (itemView != null && itemView.getParent() != null) {
            itemView.clearAnimation();
            itemView.startAnimation(mItemZoomOut);
        }
    }
    /**
     * Hidden or detached items are skipped, so only items actually on screen shrink back when
     * another item is chosen.
     */
    protected void startZoomIn(View itemView) {
        if (itemView != null && itemView.getVisibility() == VISIBLE && itemView.getParent() != null) {
            itemView.clearAnimation();
            itemView.startAnimation(mItemZoomIn);
        }
    }

    public void setOnAdImageClickListener(OnClickListener listener) {
        if (addActAdView != null) addActAdView.setOnAdImageClickListener(listener);
    }
}
