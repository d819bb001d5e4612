/*
 * Builds the timeline's add-content popup: photo-and-video, take-photos, text record, audio,
 * first, growth and bbstory items in a GridLayout, plus an optional ad view. onFinishInflate binds
 * each item and makes this view the touch listener of each icon and of the background. Below
 * Lollipop it removes bbstoryView from the grid and moves three items into row 2. showActionBar
 * resets mZoomType, shows the items, may clear a blacklisted ad picture and plays staggered entry
 * animations whose order depends on legacyLayout. onTouch then zooms the chosen item out and the
 * others in, or plays the exit animations when the background is tapped.
 */
package com.dw.btime.view;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.GridLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;

import java.util.HashMap;

public class AddactiTimelineActionView extends AddActiActionBaseView implements View.OnTouchListener {
    private View audioView;
    //第一次
    private View firstView;
    //成长记录
    private View growthView;
    private View bbstoryView;
    private ImageView audioIv;
    private ImageView firstIv;
    private ImageView growthIv;
    private ImageView bbstoryIv;
    private GridLayout timelineGrid;
    /**
     * True once applyLegacyLayout has run. In that case bbstoryView is no longer in the grid,
     * setItemVisible keeps it GONE and the entry animations skip it.
     */
    private boolean legacyLayout = false;
    /**
     * Entry animation offset by 150 ms, used for the last items to arrive in each layout.
     */
    private Animation delayedInAnim;
    /**
     * Called from startFadeAndDown when the background is tapped; may stay null.
     */
    private OnDismissListener dismissListener;

    public AddactiTimelineActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unused")
    public void setOnDismissListener(OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // applyLegacyLayout needs the grid to remove bbstoryView from it.
        timelineGrid = (GridLayout) findViewById(R.id.grid_timeline_action_view);

        mBgIv = (ImageView) findViewById(R.id.iv_bg);
        mBgIv.setOnTouchListener(this);
        mPhotoVideoView = findViewById(R.id.view_photo_and_video);
        mPhotoVideoIv = (ImageView) mPhotoVideoView.findViewById(R.id.iv_photo_and_video);
        // The listener goes on each icon, and onTouch matches the touched view against these
        // ImageView fields.
        mPhotoVideoIv.setOnTouchListener(this);
        mTakePhotosView = findViewById(R.id.view_take_photos);
        mTakePhotosIv = (ImageView) mTakePhotosView.findViewById(R.id.iv_take_photos);
        mTakePhotosIv.setOnTouchListener(this);

        mRecordView = findViewById(R.id.view_text);
        mRecordIv = (ImageView) mRecordView.findViewById(R.id.iv_text);
        mRecordTv = (TextView) mRecordView.findViewById(R.id.tv_text);
        mRecordIv.setOnTouchListener(this);
        audioView = findViewById(R.id.view_audio);
        audioIv = (ImageView) audioView.findViewById(R.id.iv_audio);
        audioIv.setOnTouchListener(this);

        firstView = findViewById(R.id.view_first);
        firstIv = (ImageView) firstView.findViewById(R.id.iv_first);
        firstIv.setOnTouchListener(this);
        growthView = findViewById(R.id.view_grouth);
        growthIv = (ImageView) growthView.findViewById(R.id.iv_grouth);
        growthIv.setOnTouchListener(this);

        audioView = findViewById(R.id.view_audio);
        audioIv = (ImageView) audioView.findViewById(R.id.iv_audio);
        audioIv.setOnTouchListener(this);

        bbstoryView = findViewById(R.id.view_bbstory);
        // The bbstory icon is looked up from the whole view, not inside bbstoryView.
        bbstoryIv = (ImageView) findViewById(R.id.iv_bbstory);
        bbstoryIv.setOnTouchListener(this);
        // Must come after the lookups above, because applyLegacyLayout uses timelineGrid and the
        // item views.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            legacyLayout = true;
            applyLegacyLayout();
        }

        // Bound last; showActionBar and startFadeAndDown check it for null.
        addActAdView = (AddActGGView) findViewById(R.id.view_add_act_ad);
    }

    private void applyLegacyLayout() {
        // With bbstoryView removed, the record, first and growth items are placed in row 2, at
        // columns 0, 1 and 2.
        timelineGrid.removeView(bbstoryView);

        GridLayout.LayoutParams lp = (GridLayout.LayoutParams) mRecordView.getLayoutParams();
        // GridLayout.spec(start, size, weight) makes each item span one row and one column. Column
        // weight 1.0 makes the three columns share the width equally, while row weight 0 gives the
        // row no extra space.
        GridLayout.Spec rowSpec = GridLayout.spec(2, 1, 0);
        GridLayout.Spec colSpec = GridLayout.spec(0, 1, 1.0f);
        lp.rowSpec = rowSpec;
        lp.columnSpec = colSpec;
        // Setting the params back makes the grid lay the view out again with the new specs.
        mRecordView.setLayoutParams(lp);

        lp = (GridLayout.LayoutParams) firstView.getLayoutParams();
        rowSpec = GridLayout.spec(2, 1, 0);
        colSpec = GridLayout.spec(1, 1, 1.0f);
        lp.rowSpec = rowSpec;
        lp.columnSpec = colSpec;
        firstView.setLayoutParams(lp);

        lp = (GridLayout.LayoutParams) growthView.getLayoutParams();
        rowSpec = GridLayout.spec(2, 1, 0);
        colSpec = GridLayout.spec(2, 1, 1.0f);
        lp.rowSpec = rowSpec;
        lp.columnSpec = colSpec;
        growthView.setLayoutParams(lp);
    }

    @Override
    protected void initInAnim(Context context) {
        // Separate copies are loaded so that each can carry its own start offset: none added, 50,
        // 100 or 150 ms.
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
        setItemVisible(true);
        clearAnimation();
        startAnimation(mBgAnimationIn);
        mPhotoVideoView.startAnimation(mAnimationIn);
        //广告显示
        if (mAdBanner != null) {
            // Only runs when an ad banner is set. If the config finds the banner in the blacklist,
            // the ad picture is cleared by passing null, and the ad view still plays its entry
            // animation below.
            HashMap<Long, Long> blackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();
            //是否命中黑名单
            if (BTEngine.singleton().getConfig().isInAdBlackList(blackMap, mAdBanner) && addActAdView != null) {
                addActAdView.setAdPic(null);
            }
        }
        if (addActAdView != null)
            addActAdView.startAnimation(mHeadInAnimation);
        mTakePhotosView.startAnimation(mAnimationIn2);
        audioView.startAnimation(mAnimationIn3);
        // Offsets differ by layout. In the legacy grid, record, first and growth get 50, 100 and
        // 150 ms. Otherwise first and growth get 50 and 100 ms, and record and bbstory share the
        // 150 ms animation.
        if (legacyLayout) {
            mRecordView.startAnimation(mAnimationIn2);
            firstView.startAnimation(mAnimationIn3);
            growthView.startAnimation(delayedInAnim);
        } else {
            mRecordView.startAnimation(delayedInAnim);
            firstView.startAnimation(mAnimationIn2);
            growthView.startAnimation(mAnimationIn3);
            bbstoryView.startAnimation(delayedInAnim);
        }
    }

    /**
     * Starts exit animations on all seven items and the ad view, then calls the dismiss listener
     * at once, without waiting for the animations to end.
     */
    public void startFadeAndDown() {
        mPhotoVideoView.startAnimation(mAnimationOut3);
        mTakePhotosView.startAnimation(mAnimationOut2);
        audioView.startAnimation(mAnimationOut);
        mRecordView.startAnimation(mAnimationOut3);
        firstView.startAnimation(mAnimationOut2);
        growthView.startAnimation(mAnimationOut);
        bbstoryView.startAnimation(mAnimationOut);
        if (addActAdView != null) {
            addActAdView.startAnimation(mHeadOutAnimation);
        }
        if (dismissListener != null) {
            dismissListener.onDismiss();
        }

    }

    @SuppressWarnings("SimplifiableIfStatement")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Only ACTION_DOWN triggers an action; other actions reach the final return.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            if (mZoomType != 0) {
                //动画执行过程中，忽略Touch事件
                return true;
            }
            // Each icon sets its own mZoomType code (3 to 5 or 7 to 10), zooms its item out and
            // zooms the other six in. The background sets 6 and plays the exit. For example, a tap
            // on the growth icon sets 9 and zooms growthView out.
            if (v.equals(mBgIv)) {
                mZoomType = 6;
                startFadeAndDown();
            } else if (v.equals(mPhotoVideoIv)) {
                mZoomType = 3;
                startZoomOut(mPhotoVideoView);
                startZoomIn(audioView);
                startZoomIn(mTakePhotosView);
                startZoomIn(mRecordView);
                startZoomIn(firstView);
                startZoomIn(growthView);
                startZoomIn(bbstoryView);
            } else if (v.equals(mTakePhotosIv)) {
                mZoomType = 4;
                startZoomOut(mTakePhotosView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(audioView);
                startZoomIn(mRecordView);
                startZoomIn(firstView);
                startZoomIn(growthView);
                startZoomIn(bbstoryView);
            } else if (v.equals(mRecordIv)) {
                mZoomType = 5;
                startZoomOut(mRecordView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(audioView);
                startZoomIn(firstView);
                startZoomIn(growthView);
                startZoomIn(bbstoryView);
            } else if (v.equals(audioIv)) {
                mZoomType = 7;
                startZoomOut(audioView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(mRecordView);
                startZoomIn(firstView);
                startZoomIn(growthView);
                startZoomIn(bbstoryView);
            } else if (v.equals(firstIv)) {
                mZoomType = 8;
                startZoomOut(firstView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(audioView);
                startZoomIn(mRecordView);
                startZoomIn(growthView);
                startZoomIn(bbstoryView);
            } else if (v.equals(growthIv)) {
                mZoomType = 9;
                startZoomOut(growthView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(audioView);
                startZoomIn(mRecordView);
                startZoomIn(firstView);
                startZoomIn(bbstoryView);
            } else if (v.equals(bbstoryIv)) {
                mZoomType = 10;
                startZoomOut(bbstoryView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(audioView);
                startZoomIn(mRecordView);
                startZoomIn(firstView);
                startZoomIn(growthView);
            }
        }
        // Always consumes the event, even when no icon matched.
        return true;
    }

    @Override
    protected void setItemVisible(boolean isVisible) {
        // Does nothing until all seven item containers are bound.
        if (mPhotoVideoView == null || mTakePhotosView == null || mRecordView == null ||
                audioView == null || firstView == null
                || growthView == null || bbstoryView == null)
            return;
        mPhotoVideoView.setVisibility(isVisible ? VISIBLE : GONE);
        mTakePhotosView.setVisibility(isVisible ? VISIBLE : GONE);
        audioView.setVisibility(isVisible ? VISIBLE : GONE);
        mRecordView.setVisibility(isVisible ? VISIBLE : GONE);
        firstView.setVisibility(isVisible ? VISIBLE : GONE);
        growthView.setVisibility(isVisible ? VISIBLE : GONE);
        // bbstoryView stays GONE in the legacy layout whatever isVisible is.
        bbstoryView.setVisibility(isVisible && !legacyLayout ? VISIBLE : GONE);
    }
}
