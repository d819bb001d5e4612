/*
 * Pregnancy-mode action panel with four choices (photo and video, take photos, text record and
 * pregnancy weight) plus an ad header over a tappable background. After inflation it binds those
 * views, hooks its touch handler to each icon and the background, and places the photo/video and
 * text items beside two invisible anchor labels. showActionBar resets the selection, makes the
 * panel visible and plays staggered entry animations. A press on an icon zooms that item out and
 * the others in, while a press on the background jumps every item out; the base class then closes
 * the panel and calls the listener matching the recorded choice.
 */
package com.dw.btime.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;

import java.util.HashMap;

@SuppressLint("ClickableViewAccessibility")
public class AddActiPgntActionView extends AddActiActionBaseView implements View.OnTouchListener {

    private ImageView pgntWeightIv;
    private View pgntWeightView;

    public AddActiPgntActionView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * View lookups assume the layout contains every id used here; icons, not their containers,
     * receive the touch listener so onTouch can tell items apart by view identity.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mBgIv = (ImageView) findViewById(R.id.iv_bg);
        mBgIv.setOnTouchListener(this);
        mPhotoVideoView = findViewById(R.id.view_photo_and_video);
        mPhotoVideoIv = (ImageView) mPhotoVideoView.findViewById(R.id.iv_photo_and_video);
        mPhotoVideoIv.setOnTouchListener(this);

        mTakePhotosView = findViewById(R.id.view_take_photos);
        mTakePhotosIv = (ImageView) mTakePhotosView.findViewById(R.id.iv_take_photos);
        mTakePhotosIv.setOnTouchListener(this);

        mRecordView = findViewById(R.id.view_text);
        mRecordIv = (ImageView) mRecordView.findViewById(R.id.iv_text);
        mRecordIv.setOnTouchListener(this);

        pgntWeightView = findViewById(R.id.view_pgnt_weight);
        // Looked up from the root view, unlike the other icons, which are found inside their
        // container views.
        pgntWeightIv = (ImageView) findViewById(R.id.iv_pgnt_weight);
        pgntWeightIv.setOnTouchListener(this);

        mLeftTv = (TextView) findViewById(R.id.tv_left);
        mRightTv = (TextView) findViewById(R.id.tv_right);

        // Bound here because the base class reaches the ad view only through this field.
        addActAdView = (AddActGGView) findViewById(R.id.view_add_act_ad);

        initActionViews();
    }

    /**
     * Runs from the base constructor, so it may only assign inherited fields; the offsets give 0,
     * 50 and 100 ms starts.
     */
    @Override
    protected void initInAnim(Context context){
        mAnimationIn = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_animset);
        mAnimationIn2 = AnimationUtils.loadAnimation(context, R.anim.timeline_jump_in_animset);
        mAnimationIn2.setStartOffset(START_OFFSET);
        mAnimationIn3 = AnimationUtils.loadAnimation(context,R.anim.timeline_jump_in_animset);
        mAnimationIn3.setStartOffset(START_OFFSET * 2);
    }

    private void initActionViews() {
        // INVISIBLE rather than GONE keeps the labels taking up layout space, so they still work
        // as anchors for the items placed beside them.
        mLeftTv.setVisibility(INVISIBLE);
        mRightTv.setVisibility(INVISIBLE);
        mTakePhotosView.setVisibility(VISIBLE);
        layoutActionViews();
    }

    /**
     * Requires all five views; otherwise the layout is left as inflated.
     */
    private void layoutActionViews(){
        if(mPhotoVideoView != null && mRecordView != null && mTakePhotosView != null
                && mLeftTv!= null && mRightTv != null){
            // The margin is applied only to newly created params; params already set by the layout
            // keep their own margins.
            int margin = getResources().getDimensionPixelSize(R.dimen.add_act_action_margin_next_row);
            getResources().getDimensionPixelSize(R.dimen.add_act_action_margin_bottom);
            RelativeLayout.LayoutParams params= (RelativeLayout.LayoutParams) mPhotoVideoView.getLayoutParams();
            if(params == null){
                params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params.bottomMargin = margin;
            }
            RelativeLayout.LayoutParams params2 =(RelativeLayout.LayoutParams)mRecordView.getLayoutParams();
            if(params2 == null){
                params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                params2.bottomMargin = margin;
            }
            // Photo/video sits left of the left label and the text item right of the right label,
            // so the labels act as spacers in the middle of the row.
            params.addRule(RelativeLayout.LEFT_OF, mLeftTv.getId());
            params2.addRule(RelativeLayout.RIGHT_OF,mRightTv.getId());
            mPhotoVideoView.setLayoutParams(params);
            mRecordView.setLayoutParams(params2);
        }
    }

    @Override
    protected void setItemVisible(boolean visible) {
        if (mPhotoVideoView != null && mTakePhotosView!= null && mRecordView!= null) {
            mPhotoVideoView.setVisibility(visible ? View.VISIBLE : View.GONE);
            mTakePhotosView.setVisibility(visible ? View.VISIBLE : View.GONE);
            mRecordView.setVisibility(visible ? View.VISIBLE : View.GONE);
            pgntWeightView.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Resetting mZoomType here is what lets onTouch accept a new choice after an earlier
     * dismissal.
     */
    public void showActionBar() {
        mZoomType = AnimType.ANIM_TYPE_NONE;
        mIsShow = true;
        setVisibility(VISIBLE);

        setItemVisible(true);
        clearAnimation();
        startAnimation(mBgAnimationIn);

        // Photo/video starts at once, take photos 50 ms later and the text item 100 ms later; the
        // weight item shares mAnimationIn, so it starts with photo/video.
        mPhotoVideoView.startAnimation(mAnimationIn);

        // When the banner is in the configured black list the ad picture is cleared before the
        // header animates in.
        if (mAdBanner != null) {
            HashMap<Long, Long> blackMap = BTEngine.singleton().getConfig().getAdBannerBlackMap();
            if (BTEngine.singleton().getConfig().isInAdBlackList(blackMap,mAdBanner)) {
                addActAdView.setAdPic(null);
            }
        }
        addActAdView.startAnimation(mHeadInAnimation);
        mTakePhotosView.startAnimation(mAnimationIn2);
        mRecordView.startAnimation(mAnimationIn3);
        pgntWeightView.startAnimation(mAnimationIn);
    }

    /**
     * All items jump out together; only mAnimationOut, played on the text item, carries the base
     * out-listener, so its end starts the panel's closing.
     */
    public void startFadeAndDown() {
        mPhotoVideoView.startAnimation(mAnimationOut3);
        mTakePhotosView.startAnimation(mAnimationOut2);
        mRecordView.startAnimation(mAnimationOut);
        addActAdView.startAnimation(mHeadOutAnimation);
        pgntWeightView.startAnimation(mAnimationOut4);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        int action = event.getAction();
        if (action == MotionEvent.ACTION_DOWN) {
            // After the first choice further presses are swallowed until showActionBar resets the
            // type, so one shown panel yields at most one action.
            if (mZoomType != AnimType.ANIM_TYPE_NONE) {
                return true;
            }
            if (v.equals(mBgIv)) {
                mZoomType = AnimType.ANIM_TYPE_BG;
                startFadeAndDown();
            } else if (v.equals(mPhotoVideoIv)) {
                mZoomType = AnimType.ANIM_TYPE_PHOTO_VIDEO;
                startZoomOut(mPhotoVideoView);
                startZoomIn(mRecordView);
                startZoomIn(mTakePhotosView);
                startZoomIn(pgntWeightView);
            } else if (v.equals(mTakePhotosIv)) {
                mZoomType = AnimType.ANIM_TYPE_SHOT;
                startZoomOut(mTakePhotosView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mRecordView);
                startZoomIn(pgntWeightView);
            } else if (v.equals(mRecordIv)) {
                mZoomType = AnimType.ANIM_TYPE_TEXT;
                startZoomOut(mRecordView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mTakePhotosView);
                startZoomIn(pgntWeightView);
            } else if (v.equals(pgntWeightIv)) {
                mZoomType = AnimType.ANIM_TYPE_PGNT_WEIGHT;
                startZoomOut(pgntWeightView);
                startZoomIn(mPhotoVideoView);
                startZoomIn(mRecordView);
                startZoomIn(mTakePhotosView);
            }
        }
        return true;
    }
}
