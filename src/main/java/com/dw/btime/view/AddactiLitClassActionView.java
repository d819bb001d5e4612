/*
 * Builds a popup of class-related action items over a background image: photo, video, audio,
 * notice, praise and homework. onFinishInflate binds each item container and its icon, and makes
 * this view the touch listener of every icon and of the background. showActionBar resets mZoomType
 * to 0, shows the items and plays staggered entry animations. A tap on an icon then sets a
 * non-zero mZoomType and zooms that item out while the others zoom in, and a tap on the background
 * plays the exit animations. The notice, praise and homework flags decide which of those three
 * items are shown and animated.
 */
package com.dw.btime.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import com.dw.btime.R;
import com.dw.btime.util.BTViewUtils;

public class AddactiLitClassActionView extends AddActiActionBaseView implements View.OnTouchListener {
    private View audioView;
    private View homeworkView;
    private View noticeView;
    private View praiseView;
    private ImageView audioIv;
    private ImageView workIv;
    private ImageView noticeIv;
    private ImageView praiseIv;
    /**
     * Fourth copy of the entry animation, offset by 150 ms, used for the last item to arrive.
     */
    private Animation delayedInAnim;
    private ImageView iconIv;
    /**
     * Flags for the optional items, set through the setters below. setItemVisible, showActionBar
     * and startFadeAndDown read them, so a hidden item stays GONE and is not animated.
     */
    private boolean noticeVisible = true;
    private boolean praiseVisible = true;
    private boolean workVisible = true;
    /**
     * Called from startFadeAndDown when the background is tapped; may stay null.
     */
    private OnDismissListener dismissListener;

    public AddactiLitClassActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // The listener goes on each icon rather than its container, so onTouch matches the touched
        // view against these ImageView fields.
        mBgIv = (ImageView) findViewById(R.id.iv_bg);
        mBgIv.setOnTouchListener(this);

        mPhotoView = findViewById(R.id.view_photo);
        mPhotoIv = (ImageView) mPhotoView.findViewById(R.id.iv_photo);
        mPhotoIv.setOnTouchListener(this);
        mVideoView = findViewById(R.id.view_video);
        mVideoIv = (ImageView) mVideoView.findViewById(R.id.iv_video);
        mVideoIv.setOnTouchListener(this);
        audioView = findViewById(R.id.view_audio);
        audioIv = (ImageView) audioView.findViewById(R.id.iv_audio);
        audioIv.setOnTouchListener(this);

        noticeView = findViewById(R.id.view_notice);
        noticeIv = (ImageView) noticeView.findViewById(R.id.iv_notice);
        noticeIv.setOnTouchListener(this);
        praiseView = findViewById(R.id.view_praise);
        praiseIv = (ImageView) praiseView.findViewById(R.id.iv_praise);
        praiseIv.setOnTouchListener(this);

        audioView = findViewById(R.id.view_audio);
        audioIv = (ImageView) audioView.findViewById(R.id.iv_audio);
        audioIv.setOnTouchListener(this);

        homeworkView = findViewById(R.id.view_homework);
        // The homework icon is looked up from this whole view, not inside homeworkView.
        workIv = (ImageView) findViewById(R.id.iv_work);
        workIv.setOnTouchListener(this);

        // May be absent from the layout, so every use of iconIv checks it for null.
        iconIv = (ImageView) findViewById(R.id.icon);
    }

    @Override
    protected void initInAnim(Context context) {
        // Separate copies of the same animation are loaded because each one carries its own start
        // offset; one shared object would give every item the same delay.
        mAnimationIn = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
        mAnimationIn2 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
        mAnimationIn2.setStartOffset(50);
        mAnimationIn3 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
        mAnimationIn3.setStartOffset(100);
        delayedInAnim = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_six_animset);
        delayedInAnim.setStartOffset(150);
    }

    public void showActionBar() {
        // Resetting mZoomType to 0 lets onTouch react to taps again.
        mZoomType = 0;
        setVisibility(VISIBLE);
        mIsShow = true;
        // Items are made visible before they are animated, but the optional items stay GONE when
        // their flag is false.
        setItemVisible(true);
        clearAnimation();
        startAnimation(mBgAnimationIn);
        if (iconIv != null) iconIv.startAnimation(mHeadInAnimation);
        // The entry is staggered by offset: photo has no added offset, video and notice share
        // mAnimationIn2 at 50 ms, audio and praise share mAnimationIn3 at 100 ms, and homework
        // starts at 150 ms.
        mPhotoView.startAnimation(mAnimationIn);
        mVideoView.startAnimation(mAnimationIn2);
        audioView.startAnimation(mAnimationIn3);
        if (noticeVisible) noticeView.startAnimation(mAnimationIn2);
        if (praiseVisible) praiseView.startAnimation(mAnimationIn3);
        if (workVisible) homeworkView.startAnimation(delayedInAnim);
    }

    /**
     * Starts each item's exit animation and then calls the dismiss listener at once, without
     * waiting for the animations to end.
     */
    public void startFadeAndDown() {
        // Each item takes one of three inherited exit animations; hidden optional items are
        // skipped.
        mPhotoView.startAnimation(mAnimationOut3);
        mVideoView.startAnimation(mAnimationOut2);
        audioView.startAnimation(mAnimationOut);
        if (noticeVisible) noticeView.startAnimation(mAnimationOut2);
        if (praiseVisible) praiseView.startAnimation(mAnimationOut);
        if (workVisible) homeworkView.startAnimation(mAnimationOut);
        if (iconIv != null)
            iconIv.startAnimation(mHeadOutAnimation);
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN triggers an action; every other event falls through to the final
        // return.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mZoomType != 0) {
                //动画执行过程中，忽略Touch事件
                return true;
            }
            // Each branch stores a code for the chosen item in mZoomType, zooms that item out and
            // zooms every other item in. A background tap instead sets 6 and plays the exit. For
            // example, a tap on the notice icon sets 11, zooms noticeView out and zooms the other
            // five items in.
            if (v.equals(mBgIv)) {
                mZoomType = 6;
                startFadeAndDown();
            } else if (v.equals(mPhotoIv)) {
                mZoomType = 1;
                startZoomOut(mPhotoView);
                startZoomIn(audioView);
                startZoomIn(mVideoView);
                startZoomIn(noticeView);
                startZoomIn(praiseView);
                startZoomIn(homeworkView);
            } else if (v.equals(mVideoIv)) {
                mZoomType = 2;
                startZoomOut(mVideoView);
                startZoomIn(mPhotoView);
                startZoomIn(audioView);
                startZoomIn(noticeView);
                startZoomIn(praiseView);
                startZoomIn(homeworkView);
            } else if (v.equals(audioIv)) {
                mZoomType = 7;
                startZoomOut(audioView);
                startZoomIn(mPhotoView);
                startZoomIn(mVideoView);
                startZoomIn(noticeView);
                startZoomIn(praiseView);
                startZoomIn(homeworkView);
            } else if (v.equals(noticeIv)) {
                mZoomType = 11;
                startZoomOut(noticeView);
                startZoomIn(mPhotoView);
                startZoomIn(mVideoView);
                startZoomIn(audioView);
                startZoomIn(praiseView);
                startZoomIn(homeworkView);
            } else if (v.equals(praiseIv)) {
                mZoomType = 12;
                startZoomOut(praiseView);
                startZoomIn(mPhotoView);
                startZoomIn(mVideoView);
                startZoomIn(audioView);
                startZoomIn(noticeView);
                startZoomIn(homeworkView);
            } else if (v.equals(workIv)) {
                mZoomType = 13;
                startZoomOut(homeworkView);
                startZoomIn(mPhotoView);
                startZoomIn(mVideoView);
                startZoomIn(audioView);
                startZoomIn(noticeView);
                startZoomIn(praiseView);
            }
        }
        // Always consumes the event, even when no icon matched, so it is not passed on.
        return true;
    }

    @Override
    protected void setItemVisible(boolean isVisible) {
        // Does nothing until onFinishInflate has bound every item container.
        if (mPhotoView == null || mVideoView == null || audioView == null || noticeView == null ||
                praiseView == null || homeworkView == null) return;
        mPhotoView.setVisibility(isVisible ? VISIBLE : GONE);
        mVideoView.setVisibility(isVisible ? VISIBLE : GONE);
        audioView.setVisibility(isVisible ? VISIBLE : GONE);
        noticeView.setVisibility(isVisible && noticeVisible ? VISIBLE : GONE);
        praiseView.setVisibility(isVisible && praiseVisible ? VISIBLE : GONE);
        homeworkView.setVisibility(isVisible && workVisible ? VISIBLE : GONE);
    }

    /**
     * Stores the flag and applies it at once. The flag also governs later calls to setItemVisible
     * and which items are animated.
     */
    public void setNoticeViewVisible(boolean visible) {
        noticeVisible = visible;
        if (noticeVisible) {
            BTViewUtils.setViewVisible(noticeView);
        } else {
            BTViewUtils.setViewGone(noticeView);
        }
    }

    /**
     * Same pattern as setNoticeViewVisible, for the praise item.
     */
    public void setPraiseViewVisible(boolean visible) {
        praiseVisible = visible;
        if (praiseVisible) {
            BTViewUtils.setViewVisible(praiseView);
        } else {
            BTViewUtils.setViewGone(praiseView);
        }
    }

    /**
     * Same pattern as setNoticeViewVisible, for the homework item.
     */
    public void setWorkViewVisible(boolean visible) {
        workVisible = visible;
        if (workVisible) {
            BTViewUtils.setViewVisible(homeworkView);
        } else {
            BTViewUtils.setViewGone(homeworkView);
        }
    }
}
