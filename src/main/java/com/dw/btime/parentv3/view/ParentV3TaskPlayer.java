/*
 * Wraps a platform-specific video player view inside a RelativeLayout and drives the overlay
 * around it: the cover image, loading spinner, centre play button, portrait and landscape bottom
 * bars with seek bars and time labels, landscape title, and a mask with tip text and an action
 * button for error and mobile-network prompts. The player reports integer states through callback,
 * which updates mPlayState and the play icon, starts or stops the progress loop on
 * MyApplication.mHandler, and passes the state on to OnPlayerControllerCallback. Taps on the
 * surface toggle the controls with slide and fade animations, and Runnables posted on the same
 * handler hide them again after three seconds; onAnimationEnd chains those steps together.
 * mPortrait, assigned only in switchPlayerUI, decides which bar, seek bar and labels most methods
 * touch. The usual order is initTaskVideo to load, switchPlayerUI to lay out, and release when the
 * host is done.
 */
package com.dw.btime.parentv3.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.SystemClock;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.course.view.CCVideoPlayerController;
import com.dw.btime.course.view.ICCVideoCallback;
import com.dw.btime.course.view.ICCVideoPlayer;
import com.dw.btime.course.view.KitCCVideoPlayer;
import com.dw.btime.course.view.LolCCVideoPlayer;
import com.dw.btime.dto.parenting.parentingtaskpro.VideoModule;
import com.dw.btime.engine.PwdMaker;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.parentv3.interfaces.OnPlayerControllerCallback;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;
import com.dw.btime.util.Utils;

/**
 * One object receives taps, animation ends, seek bar drags and player state changes, so all
 * overlay state lives in the fields below and each handler reads what the others left behind.
 */
public class ParentV3TaskPlayer extends RelativeLayout
        implements View.OnClickListener, Animation.AnimationListener, SeekBar.OnSeekBarChangeListener, ICCVideoCallback {

    /**
     * Portrait height is screen width times this ratio, for example 1080 px wide gives 607 px
     * after the int cast of 607.5.
     */
    public static final float VIDEO_SCALE = 0.5625f;

    private ICCVideoPlayer mCCPlayer;
    private View mPlayerView;

    private String mVideoUrl;
    private String mCoverUrl;

    /**
     * Passed into every FileItem built by loadCover.
     */
    private String mCoverTag = "tag_video_cover";

    private TextView mChangeBtn;
    private TextView mTipText;
    private View mMaskBg;
    private View mProgressView;
    private ProgressBar mProgressBar;

    private View mLandBottomBar;
    private SeekBar mSeekBar;
    private ImageView mFullScreenBtn;
    private TextView mLeftDuration;
    private TextView mRightDuration;

    private TextView mLandLeftDuration;
    private TextView mLandRightDuration;
    private SeekBar mPortraitSeekBar;
    private View mPortraitBottomBar;

    private ImageView mPlayVideoBtn;
    private TextView mReplayVideoBtn;
    private View mTitleView;
    private TextView mTitleText;

    /**
     * True from onStartTrackingTouch to onStopTrackingTouch; while set, the progress loop stops
     * itself and updateUI returns early so the dragged thumb is not overwritten.
     */
    private boolean mSeekTracking = false;
    private boolean mPortrait = false;
    private int mScreenWidth;
    private int mPlayerHeight;
    /**
     * Starts at 4; in state 4 the progress updaters return early and neither startProgressChecker
     * nor onStopTrackingTouch posts the loop.
     */
    private int mPlayState = 4;
    private OnPlayerControllerCallback mPlayerCallback;
    private long mVideoSize;
    private long mVideoDuration;
    /**
     * True while the mobile-data prompt from load4GUI is shown; it stops setBottomBarVisible from
     * showing a bar, disables tap toggling and keeps the title from auto-hiding.
     */
    private boolean mMobileNetPlay = false;
    /**
     * -1 means no pending value; otherwise a seek bar percent that the next progress refresh shows
     * once in place of the player's reported position.
     */
    private int mPendingSeek = -1;

    /**
     * Set by state 7 and cleared by states 0, 1 and 2; reportProgress sends nothing while it is
     * set.
     */
    private boolean mBuffering = false;
    private boolean mErrorMode = false;
    /**
     * Elapsed-realtime stamp of the last accepted state 3 callback, used to drop repeats that
     * arrive within 100 ms.
     */
    private long mLastStateTime = 0l;
    /**
     * Last position sampled by reportProgress in states 1 or 2, handed to the host by logPosition.
     */
    private long mLastPlayPosition;

    // 竖屏底部隐藏操作栏
    private Runnable mPortraitBarRunnable = new Runnable() {
        @Override
        public void run() {
            // Runs mShowBottomAnim, which slides the bar down by its own height while fading it to
            // 0.1; onAnimationEnd then makes the bar gone.
            if (mPortraitBottomBar != null && mShowBottomAnim != null) {
                // 隐藏
                mPortraitBottomBar.clearAnimation();
                mShowBottomAnim.cancel();
                mPortraitBottomBar.startAnimation(mShowBottomAnim);
            }
        }
    };

    // 横屏底部隐藏操作
    private Runnable mLandBarRunnable = new Runnable() {

        @Override
        public void run() {
            // Same slide-out as the portrait runnable, applied to the landscape bar.
            if (mLandBottomBar != null && mShowBottomAnim != null) {
                // 隐藏
                mLandBottomBar.clearAnimation();
                mShowBottomAnim.cancel();
                mLandBottomBar.startAnimation(mShowBottomAnim);
            }
        }
    };

    // 横屏隐藏title操作
    private Runnable mTitleRunnable = new Runnable() {

        @Override
        public void run() {
            // Skipped during the mobile-data prompt so the title stays up next to the prompt.
            if (mTitleView != null && mHideTitleAnim != null && !mMobileNetPlay) {
                // 隐藏
                mTitleView.clearAnimation();
                mHideTitleAnim.cancel();
                mTitleView.startAnimation(mHideTitleAnim);
            }
        }
    };

    // 竖屏、横屏隐藏播放按钮操作
    private Runnable mPlayBtnRunnable = new Runnable() {

        @Override
        public void run() {
            // Fades the button out; it is set gone when mHideBtnAnim ends.
            hidePlayBtnAnimated();
        }
    };

    // 横竖屏刷新进度
    private Runnable mProgressRunnable = new Runnable() {

        @Override
        public void run() {
            // A drag is in progress: the loop ends here and onStopTrackingTouch posts it again
            // after 800 ms.
            if (mSeekTracking) {
                MyApplication.mHandler.removeCallbacks(mProgressRunnable);
            } else {
                if (mPortrait) {
                    updatePortraitProgress();
                } else {
                    updateLandProgress();
                }
                reportProgress();
                // Reposts itself every 500 ms until removed by a drag, release,
                // stopProgressChecker or states 2, 4 and 5.
                MyApplication.mHandler.postDelayed(mProgressRunnable, 500);
            }
        }
    };

    private AnimationSet mShowBottomAnim;
    private AnimationSet mHideBottomAnim;
    private AnimationSet mShowTitleAnim;
    private AnimationSet mHideTitleAnim;
    private Animation mShowBtnAnim;
    private Animation mHideBtnAnim;

    /**
     * The loaded cover bitmap becomes this layout's background; error and placeholder drawables
     * are ignored, and state 2 later replaces the background with black.
     */
    private ITarget<Bitmap> mTarget = new ITarget<Bitmap>() {
        @Override
        public void loadError(Drawable d, int flags) {
        }

        @Override
        public void loadPlaceholder(Drawable d, int flags) {
        }

        @Override
        public void loadResult(Bitmap bm, int flags) {
            setBackgroundBitmap(bm, flags);
        }

        public void setBackgroundBitmap(Bitmap bitmap, int loadedFrom) {
            setBackground(new BitmapDrawable(getResources(), bitmap));
        }
    };

    /**
     * Each constructor builds the player and animations in setupPlayer before inflation reaches
     * onFinishInflate, so the animation fields exist by the time views are looked up.
     */
    public ParentV3TaskPlayer(Context context) {
        super(context);
        setupPlayer(context);
    }

    public ParentV3TaskPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        setupPlayer(context);
    }


    public ParentV3TaskPlayer(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setupPlayer(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Every id is expected in the inflated layout, because the listener setup below
        // dereferences these views without null checks.
        mMaskBg = findViewById(R.id.mask_bg);
        mTipText = (TextView) findViewById(R.id.tip_tv);
        mChangeBtn = (TextView) findViewById(R.id.change_btn);
        mProgressView = findViewById(R.id.progress_bar);
        mProgressBar = (ProgressBar) findViewById(R.id.pro_view);
        mLandBottomBar = findViewById(R.id.land_bottom_bar);
        mSeekBar = (SeekBar) findViewById(R.id.seek_bar);
        mFullScreenBtn = (ImageView) findViewById(R.id.full_screen_btn);
        mTitleView = findViewById(R.id.title_view);
        mTitleText = (TextView) findViewById(R.id.title_tv);
        mPlayVideoBtn = (ImageView) findViewById(R.id.play_video_btn);
        mReplayVideoBtn = (TextView) findViewById(R.id.replay_video_btn);
        mLeftDuration = (TextView) findViewById(R.id.left_duration);
        mRightDuration = (TextView) findViewById(R.id.right_duration);
        mLandLeftDuration = (TextView) findViewById(R.id.land_left_duration);
        mLandRightDuration = (TextView) findViewById(R.id.land_right_duration);
        mPortraitSeekBar = (SeekBar) findViewById(R.id.seek_bar_portrait);
        mPortraitBottomBar = findViewById(R.id.portrait_bottom_bar);

        // The root, mask and player view are wrapped by createInternalClickListener with 200 and
        // the title with 100, while the seek bars and the play and replay buttons receive this
        // object directly.
        setOnClickListener(BTViewUtils.createInternalClickListener(this, 200));
        mPlayVideoBtn.setOnClickListener(this);
        mReplayVideoBtn.setOnClickListener(this);
        mPortraitSeekBar.setOnSeekBarChangeListener(this);
        mSeekBar.setOnSeekBarChangeListener(this);
        mChangeBtn.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        mFullScreenBtn.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        mProgressView.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        mMaskBg.setOnClickListener(BTViewUtils.createInternalClickListener(this, 200));
        mTitleText.setOnClickListener(BTViewUtils.createInternalClickListener(this, 100));

        // Read once here; until inflation finishes mScreenWidth is 0, so a portrait switchPlayerUI
        // before then would size the player to 0 height.
        mScreenWidth = ScreenUtils.getScreenWidth(getContext());
    }

    private void setupPlayer(@NonNull Context context) {
        // Below Lollipop the Kit player is used, otherwise the Lol one; onSaveStateWhenPause and
        // onRestoreWhenResume act only on the Kit player.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mCCPlayer = new KitCCVideoPlayer(context);
        } else {
            mCCPlayer = new LolCCVideoPlayer(context);
        }
        // The player view starts gone and is shown only by playVideo, play or the action button's
        // restart branch.
        addPlayerView(mCCPlayer.playerView());
        mCCPlayer.setClickListener(BTViewUtils.createInternalClickListener(this, 200));
        mCCPlayer.setCallback(this);

        // 底部动画
        mShowBottomAnim = new AnimationSet(false);
        TranslateAnimation translateAnimation1 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1);
        translateAnimation1.setDuration(200);
        mShowBottomAnim.addAnimation(translateAnimation1);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0.1f);
        alphaAnimation.setDuration(200);
        mShowBottomAnim.addAnimation(alphaAnimation);
        mHideBottomAnim = new AnimationSet(false);
        TranslateAnimation translateAnimation2 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation2.setDuration(200);
        mHideBottomAnim.addAnimation(translateAnimation2);
        AlphaAnimation alphaAnimation1 = new AlphaAnimation(0.1f, 1);
        alphaAnimation1.setDuration(200);
        mHideBottomAnim.addAnimation(alphaAnimation1);

        // 监听动画结束
        mHideBottomAnim.setAnimationListener(this);
        mShowBottomAnim.setAnimationListener(this);

        // 标题动画
        mShowTitleAnim = new AnimationSet(false);
        TranslateAnimation translateAnimation3 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnimation3.setDuration(200);
        mShowTitleAnim.addAnimation(translateAnimation3);
        mShowTitleAnim.addAnimation(alphaAnimation1);

        // 监听动画结束
        mShowTitleAnim.setAnimationListener(this);

        // The title slides up out of view and reuses the fade-out instance from mShowBottomAnim.
        mHideTitleAnim = new AnimationSet(false);
        TranslateAnimation translateAnimation4 = new TranslateAnimation(
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1);
        translateAnimation4.setDuration(200);
        mHideTitleAnim.addAnimation(translateAnimation4);
        mHideTitleAnim.addAnimation(alphaAnimation);

        // 监听动画结束
        mHideTitleAnim.setAnimationListener(this);

        // 隐藏/显示中心按钮动画
        mShowBtnAnim = BTViewUtils.alphaIn(300);
        mHideBtnAnim = BTViewUtils.alphaOut(300);
        mHideBtnAnim.setAnimationListener(this);
    }

    /**
     * Inserting at index 0 puts the player beneath the overlay children that inflation adds
     * afterwards, so the mask, bars and buttons draw on top of the video.
     */
    private void addPlayerView(View playerView) {
        mPlayerView = playerView;
        RelativeLayout.LayoutParams rlp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        rlp.addRule(CENTER_IN_PARENT);
        addView(playerView, 0, rlp);
        BTViewUtils.setViewGone(playerView);
    }

    /**
     * 正在加载或播放中
     */
    private boolean isPlayingState() {
        // Tap toggling, hide timers after animations and seeking all act only in these two states.
        return mPlayState == 2 || mPlayState == 1;
    }

    /**
     * Prepares cover, size, duration, URL and title without starting playback; a null module
     * switches to error mode instead.
     */
    public void loadTaskVideo(VideoModule videoModule, String title) {
        // Clears any spinner left from a previous load before the new fields are set.
        displayLoading(false);

        if (videoModule == null) {
            showErrorMode();
            return;
        }

        mCoverUrl = videoModule.getVideoCover();
        loadCover(mCoverUrl);
        // Missing size or duration become 0; a zero size makes load4GUI fall back to the tip text
        // without a size.
        mVideoSize = (videoModule.getSize() == null ? 0 : videoModule.getSize());
        mVideoDuration = (videoModule.getDuration() == null ? 0 : videoModule.getDuration());
        // The value kept for playback is the PwdMaker.decode result, and every later initPlayer
        // call uses this field.
        mVideoUrl = PwdMaker.decode(videoModule.getVideoUrl());

        if (!TextUtils.isEmpty(title)) {
            mTitleText.setText(title);
        } else {
            mTitleText.setText("");
        }
        // The mask covers the player until updatePlayerState, playVideo or the continue-play
        // branch hides it.
        BTViewUtils.setViewVisible(mMaskBg);
        BTViewUtils.setViewGone(mTipText);
        BTViewUtils.setViewGone(mChangeBtn);
    }

    private void loadCover(String coverUrl) {
        if (!TextUtils.isEmpty(coverUrl)) {
            // A cover string containing "http" is sent as a URL, anything else as gsonData; the
            // requested size is screen width by mPlayerHeight, which stays 0 until switchPlayerUI
            // first runs in portrait.
            FileItem imageItem = new FileItem(0, 0, 2, mCoverTag);
            if (coverUrl.contains("http")) {
                imageItem.url = coverUrl;
            } else {
                imageItem.gsonData = coverUrl;
            }
            imageItem.displayWidth = mScreenWidth;
            imageItem.displayHeight = mPlayerHeight;
            BTImageLoader.loadImage(getContext(), imageItem, mTarget);
        }
    }

    public void initTaskVideo(VideoModule videoModule, String title) {
        // Logs the previous video's last position before loadTaskVideo replaces the fields.
        logPosition();
        loadTaskVideo(videoModule, title);
        // An empty decoded URL leaves only the cover and mask on screen with no player started.
        if (videoModule != null && !TextUtils.isEmpty(mVideoUrl)) {
            displayLoading(true);
            mCCPlayer.initPlayer(mVideoUrl);
            // Only the landscape bar's buffered portion is reset here; the portrait one keeps its
            // old value until the next refresh.
            mSeekBar.setSecondaryProgress(0);
        }
    }

    private void logPosition() {
        if (mPlayerCallback != null) {
            mPlayerCallback.addPlayerLog(mLastPlayPosition, 0);
        }
    }

    /**
     * Returns the portrait player height, which in landscape is the last portrait value or 0 if
     * portrait layout never ran.
     */
    public int switchPlayerUI(boolean portrait, boolean pause) {
        mPortrait = portrait;
        // Visibility is read before cancelAnimations so controls showing in one orientation can be
        // carried over to the other.
        boolean isLandBottomVisible = BTViewUtils.isViewVisible(mLandBottomBar);
        boolean isPortraitBottomVisible = BTViewUtils.isViewVisible(mPortraitBottomBar);
        boolean isPlayBtnVisible = BTViewUtils.isViewVisible(mPlayVideoBtn);

        cancelAnimations();

        updateProgressBarSize();
        updatePlayBtnSize();
        // When not pausing and not in state 3, a button that was showing stays up and gets a fresh
        // three-second hide timer.
        if (!pause && mPlayState != 3 && isPlayBtnVisible) {
            BTViewUtils.setViewVisible(mPlayVideoBtn);
            scheduleHidePlayBtn();
        }

        // In landscape the title must stay up while the mobile prompt, error mode or spinner
        // shows; && binds tighter than ||, so the null check only guards the spinner test.
        boolean isTitleVisible = mMobileNetPlay || mErrorMode || mProgressView != null && mProgressView.getVisibility() == View.VISIBLE;

        LinearLayout.LayoutParams lp;
        if (portrait) {
            // The cast requires this view's parent to be a LinearLayout; any other parent throws
            // ClassCastException here.
            lp = (LinearLayout.LayoutParams) getLayoutParams();
            // For example a 720 px screen gives 720 * 0.5625 = 405 px.
            mPlayerHeight = (int) (mScreenWidth * VIDEO_SCALE);
            if (lp != null) {
                lp.height = mPlayerHeight;
                lp.width = mScreenWidth;
                setLayoutParams(lp);
            }

            updatePortraitProgress();
            updatePlayBtn(mPlayState == 2);

            BTViewUtils.setViewGone(mTitleView);
            BTViewUtils.setViewGone(mLandBottomBar);
            // The portrait bar appears only if the landscape bar was showing before the switch.
            if (isLandBottomVisible) {
                BTViewUtils.setViewVisible(mPortraitBottomBar);
                scheduleHidePortraitBar();
            }
        } else {
            if (isTitleVisible) {
                BTViewUtils.setViewVisible(mTitleView);
            }

            BTViewUtils.setViewGone(mPortraitBottomBar);
            // The landscape bar appears only if the portrait bar was showing, and the title comes
            // up with it on its own hide timer.
            if (isPortraitBottomVisible) {
                BTViewUtils.setViewVisible(mLandBottomBar);
                scheduleHideLandBar();
                if (!isTitleVisible) {
                    BTViewUtils.setViewVisible(mTitleView);
                    scheduleHideTitle();
                }
            }
            lp = (LinearLayout.LayoutParams) getLayoutParams();
            if (lp != null) {
                lp.height = LayoutParams.MATCH_PARENT;
                lp.width = LayoutParams.MATCH_PARENT;
                setLayoutParams(lp);
            }

            updateLandProgress();
            updatePlayBtn(mPlayState == 2);
        }
        // scheduleHideLandBar does nothing in portrait because the landscape bar was just set
        // gone.
        if (!pause) {
            scheduleHideLandBar();
            if (!portrait && !isTitleVisible) {
                scheduleHideTitle();
            }
        }
        return mPlayerHeight;
    }

    /**
     * Removes all four hide runnables but not the progress loop, then clears animations on the
     * views of the other orientation; a null view or set returns early and skips the play button
     * part.
     */
    private void cancelAnimations() {
        MyApplication.mHandler.removeCallbacks(mTitleRunnable);
        MyApplication.mHandler.removeCallbacks(mPortraitBarRunnable);
        MyApplication.mHandler.removeCallbacks(mLandBarRunnable);
        MyApplication.mHandler.removeCallbacks(mPlayBtnRunnable);

        if (mPortrait) {
            if (mLandBottomBar == null || mHideBottomAnim == null || mShowBottomAnim == null) {
                return;
            }
            mLandBottomBar.clearAnimation();
            mHideBottomAnim.cancel();
            mShowBottomAnim.cancel();

            if (mTitleView == null || mShowTitleAnim == null || mHideTitleAnim == null) {
                return;
            }
            mTitleView.clearAnimation();
            mShowTitleAnim.cancel();
            mHideTitleAnim.cancel();
        } else {
            if (mPortraitBottomBar == null || mHideBottomAnim == null || mShowBottomAnim == null) {
                return;
            }
            mPortraitBottomBar.clearAnimation();
            mHideBottomAnim.cancel();
            mShowBottomAnim.cancel();
        }

        if (mPlayVideoBtn != null && mShowBtnAnim != null && mHideBtnAnim != null) {
            mPlayVideoBtn.clearAnimation();
            mShowBtnAnim.cancel();
            mHideBtnAnim.cancel();
        }
    }

    public void setCallback(OnPlayerControllerCallback callback) {
        this.mPlayerCallback = callback;
    }

    /**
     * The spinner appears only while the play button is not visible, so the two never overlap;
     * hiding always applies.
     */
    public void displayLoading(boolean display) {
        if (display) {
            if (mPlayVideoBtn != null && mPlayVideoBtn.getVisibility() != View.VISIBLE) {
                BTViewUtils.setViewVisible(mProgressView);
            }
        } else {
            BTViewUtils.setViewGone(mProgressView);
        }
    }

    private void updateProgressBarSize() {
        if (mProgressBar != null) {
            ViewGroup.LayoutParams lp = mProgressBar.getLayoutParams();
            // The spinner is 32 dp square in portrait and 44 dp square in landscape.
            int wRef = ScreenUtils.dp2px(getContext(), 32);
            int hRef = ScreenUtils.dp2px(getContext(), 44);
            if (lp != null) {
                lp.width = mPortrait ? wRef : hRef;
                lp.height = mPortrait ? wRef : hRef;
                mProgressBar.setLayoutParams(lp);
            }
        }
    }

    /**
     * Showing is refused during the mobile prompt, while hiding always applies.
     */
    private void setBottomBarVisible(boolean visible) {
        if (visible) {
            if (!mMobileNetPlay) {
                BTViewUtils.setViewVisible(mPortrait ? mPortraitBottomBar : mLandBottomBar);
            }
        } else {
            BTViewUtils.setViewGone(mPortrait ? mPortraitBottomBar : mLandBottomBar);
        }
    }

    /**
     * One tap toggles: visible controls slide or fade out, hidden ones come in.
     */
    private void animateControlsIn() {
        if (mPlayVideoBtn == null
                || mPortraitBottomBar == null
                || mLandBottomBar == null
                || mShowBottomAnim == null
                || mHideBottomAnim == null
                || mTitleView == null) {
            return;
        }

        mPlayVideoBtn.clearAnimation();
        boolean isBtnAnimated = false;
        // A visible button fades out, and isBtnAnimated keeps the portrait bar from sliding in on
        // the same tap.
        if (mPlayVideoBtn.getVisibility() == View.VISIBLE) {
            isBtnAnimated = true;
            mHideBtnAnim.cancel();
            mPlayVideoBtn.startAnimation(mHideBtnAnim);
        } else if (mPortrait && mPortraitBottomBar.getVisibility() != View.VISIBLE
                || !mPortrait && mLandBottomBar.getVisibility() != View.VISIBLE
                && mTitleView.getVisibility() != View.VISIBLE) {
            // && binds tighter than ||, so the button fades in when the portrait bar is hidden, or
            // in landscape when both the bar and the title are hidden.
            mShowBtnAnim.cancel();
            mPlayVideoBtn.setVisibility(View.VISIBLE);
            mPlayVideoBtn.startAnimation(mShowBtnAnim);
        }

        if (mPortrait) {
            mPortraitBottomBar.clearAnimation();
            // A visible bar slides out; a hidden one slides in unless the button is fading out on
            // this tap.
            if (mPortraitBottomBar.getVisibility() == View.VISIBLE) {
                mShowBottomAnim.cancel();
                mPortraitBottomBar.startAnimation(mShowBottomAnim);
            } else if (!isBtnAnimated) {
                mHideBottomAnim.cancel();
                setBottomBarVisible(true);
                mPortraitBottomBar.startAnimation(mHideBottomAnim);
            }
        } else {
            mLandBottomBar.clearAnimation();
            if (mLandBottomBar.getVisibility() == View.VISIBLE) {
                mShowBottomAnim.cancel();
                mLandBottomBar.startAnimation(mShowBottomAnim);
            } else if (mTitleView.getVisibility() == View.VISIBLE) {
                // do nothing
            } else {
                // In landscape a visible title leaves a hidden bar alone; otherwise the bar is
                // made visible and slides in.
                mHideBottomAnim.cancel();
                setBottomBarVisible(true);
                mLandBottomBar.startAnimation(mHideBottomAnim);
            }
        }
    }

    /**
     * Toggles the title; in portrait it is never made visible, so the slide-in runs on a hidden
     * view.
     */
    private void animateTitleIn() {
        if (mTitleView == null || mHideTitleAnim == null || mShowTitleAnim == null) {
            return;
        }
        mTitleView.clearAnimation();
        if (mTitleView.getVisibility() == View.VISIBLE) {
            mHideTitleAnim.cancel();
            mTitleView.startAnimation(mHideTitleAnim);
        } else {
            mShowTitleAnim.cancel();
            if (!mPortrait) {
                BTViewUtils.setViewVisible(mTitleView);
            }
            mTitleView.startAnimation(mShowTitleAnim);
        }
    }

    @Override
    public void onClick(View v) {
        // The spinner has its own listener so taps on it are consumed and dropped here.
        if (mProgressView == v) {
            return;
        }

        if (mFullScreenBtn == v) {
            if (mPlayerCallback != null) {
                mPlayerCallback.fullScreen(true);
            }
        } else if (mMaskBg == v || mCCPlayer.playerView() == v || v == this) {
            if (isPlayingState()) {
                cancelAnimations();
                if (!mMobileNetPlay) {
                    animateControlsIn();
                    if (!mPortrait) {
                        animateTitleIn();
                    }
                }
            }
        } else if (mChangeBtn == v) {
            // The action button's branch is chosen by its current text: continue-play is set by
            // load4GUI, refresh by showErrorMode, and any other text restarts from the URL.
            if (TextUtils.equals(mChangeBtn.getText(), getResources().getString(R.string.str_cc_player_continue_play))) {
                // The allowance is the app-wide Utils flag, so later mobile-network checks here
                // and in the replay and play buttons let playback through.
                Utils.isAllowPlayVideoIn4G = true;
                mMobileNetPlay = false;
                BTViewUtils.setViewGone(mChangeBtn);
                BTViewUtils.setViewGone(mMaskBg);
                BTViewUtils.setViewGone(mTitleView);

                // In state 1 the existing player resumes with playCC; otherwise it is
                // reinitialised from the URL.
                if (mPlayState == 1) {
                    play();
                } else {
                    playVideo();
                }
            } else if (TextUtils.equals(mChangeBtn.getText(), getResources().getString(R.string.str_cc_player_refresh))) {
                if (mPlayerCallback != null) {
                    mPlayerCallback.replay();
                }
                // The error overlay is cleared only when not on mobile data or when mobile
                // playback is allowed.
                if (!BTNetWorkUtils.isMobileNetwork(getContext()) || Utils.isAllowPlayVideoIn4G) {
                    hideErrorMode();
                }
            } else if (!TextUtils.isEmpty(mVideoUrl)) {
                BBMusicHelper.bbStop();
                BTViewUtils.setViewVisible(mPlayerView);
                mCCPlayer.initPlayer(mVideoUrl);
                displayLoading(true);
            }
        } else if (mTitleText == v) {
            if (mPlayerCallback != null) {
                mPlayerCallback.fullScreen(false);
            }
        } else if (mPlayVideoBtn == v) {
            // rst is 0 in states 1 or 2, 1 on mobile data without allowance, else -1; for example
            // a stopped video on Wi-Fi gives -1 and hides the button, while the host's play() is
            // called in every case.
            int rst = -1;
            if (mPlayState == 2 || mPlayState == 1) {
                rst = 0;
            } else if (BTNetWorkUtils.isMobileNetwork(getContext()) && !Utils.isAllowPlayVideoIn4G) {
                rst = 1;
            }

            if (rst != 1) {
                if (rst == 0) {
                    if (mPortrait) {
                        scheduleHidePortraitBar();
                    } else {
                        scheduleHideLandBar();
                        scheduleHideTitle();
                    }
                    scheduleHidePlayBtn();
                } else {
                    BTViewUtils.setViewGone(mPlayVideoBtn);
                }
            }

            if (mPlayerCallback != null) {
                mPlayerCallback.play();
            }
        } else if (mReplayVideoBtn == v) {
            // The replay overlay stays up on mobile data without allowance; the host's play()
            // still runs.
            if (!BTNetWorkUtils.isMobileNetwork(getContext()) || Utils.isAllowPlayVideoIn4G) {
                hideReplayView();
            }
            if (mPlayerCallback != null) {
                mPlayerCallback.play();
            }
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // End of a slide-in arms the bar and button hide timers while playing; end of a slide-out
        // sets the bar gone.
        if (animation == mHideBottomAnim) {
            if (isPlayingState()) {
                if (mPortrait) {
                    scheduleHidePortraitBar();
                } else {
                    scheduleHideLandBar();
                }

                scheduleHidePlayBtn();
            }
        } else if (animation == mShowBottomAnim) {
            setBottomBarVisible(false);
        } else if (animation == mShowTitleAnim) {
            if (!mPortrait) {
                if (isPlayingState()) {
                    scheduleHideTitle();
                }
            }
        } else if (animation == mHideTitleAnim) {
            // The title is set gone after sliding out only in landscape and not during the mobile
            // prompt.
            if (!mPortrait) {
                if (!mMobileNetPlay) {
                    BTViewUtils.setViewGone(mTitleView);
                }
            }
        } else if (animation == mHideBtnAnim) {
            BTViewUtils.setViewGone(mPlayVideoBtn);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    /**
     * Treats progress as a percent of the duration, for example 25 of 240000 ms seeks to 60000;
     * nothing happens outside states 1 and 2 or with a non-positive duration.
     */
    private void seekToPercent(int progress) {
        if (mPlayState == 1 || mPlayState == 2) {
            long duration = mCCPlayer.getCCVideoDuration();
            if (duration > 0) {
                long newpostion = progress * duration / 100;
                if (newpostion > duration) {
                    newpostion = duration;
                }

                if (newpostion < 0) {
                    newpostion = 0;
                }
                mCCPlayer.seekCCTo(newpostion);
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // During a drag only the time labels follow the thumb; the actual seek happens in
        // onStopTrackingTouch. Outside states 1 and 2 the labels show zero for both values.
        if (fromUser) {
            long newposition = 0;
            long duration = 0;
            if (mPlayState == 1 || mPlayState == 2) { //playing and loading状态下可拖动seekbar
                duration = mCCPlayer.getCCVideoDuration();
                if (duration > 0) {
                    newposition = progress * duration / 100;
                    if (newposition > duration) {
                        newposition = duration;
                    }
                    if (newposition < 0) {
                        newposition = 0;
                    }
                }
            }

            updateTimeTexts(newposition, duration);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Each bar gets its own drag thumb, replaced by a shared thumb when the drag ends.
        if (seekBar == mSeekBar) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.ic_cc_video_seek_bar_thumb_land));
        } else if (seekBar == mPortraitSeekBar) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.ic_cc_video_seek_bar_thumb_portrait));
        }
        // Hide timers and the progress loop stop so the controls stay up and the thumb is not
        // pulled back mid-drag.
        mSeekTracking = true;
        cancelAnimations();
        MyApplication.mHandler.removeCallbacks(mProgressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_course_audio_play_seekbar_thumb));
        // The guard skips the seek when no matching start set the flag; the released percent goes
        // into mPendingSeek for the next refresh.
        if (mSeekTracking) {
            int progress = seekBar.getProgress();
            seekToPercent(progress);
            mSeekTracking = false;
            mPendingSeek = progress;
        }

        // The loop restarts 800 ms after release unless in state 4.
        if (mPlayState != 4) {
            MyApplication.mHandler.postDelayed(mProgressRunnable, 800);
        }

        if (mPortrait) {
            scheduleHidePortraitBar();
        } else {
            scheduleHideLandBar();
            scheduleHideTitle();
        }

        // In state 2 the button disappears at once; in other states it gets the three-second
        // timer.
        if (mPlayState == 2) {
            BTViewUtils.setViewGone(mPlayVideoBtn);
        } else {
            scheduleHidePlayBtn();
        }
    }

    /**
     * Maps player states to UI: 2 restarts progress and shows the pause icon, 0 clears the
     * spinner, 1 records the state, 3 is debounced, 4 stops the loop, 5 shows the error, 7 shows
     * the spinner; 6 is ignored.
     */
    @Override
    public void callback(int state) {
        if (state == 2) {
            // Removing before posting keeps a single progress chain and gives an immediate first
            // refresh.
            MyApplication.mHandler.removeCallbacks(mProgressRunnable);
            MyApplication.mHandler.post(mProgressRunnable);
            updatePlayBtn(true);
            updatePlayerState();
            setVideoState(state);
            mBuffering = false;
            // Black replaces the cover bitmap that mTarget set as the background.
            setBackgroundColor(Color.BLACK);
        } else if (state == 0) {
            displayLoading(false);
            mBuffering = false;
        } else if (state == 1) {
            // The play icon is shown only when BBMusicHelper is not in Playing.
            if (BBMusicHelper.getBBState() != BBState.Playing) {
                updatePlayBtn(false);
            }
            setVideoState(state);
            mBuffering = false;
        } else if (state == 3) {
            // Callbacks within 100 ms of the last accepted state 3 are dropped; an accepted one
            // also logs the last position.
            if (SystemClock.elapsedRealtime() - mLastStateTime > 100) {
                mLastStateTime = SystemClock.elapsedRealtime();
                logPosition();
                setVideoState(state);
                updatePlayBtn(false);
                displayLoading(false);
            }
        } else if (state == 4) {
            MyApplication.mHandler.removeCallbacks(mProgressRunnable);
            updatePlayBtn(false);
            setVideoState(state);
        } else if (state == 5) {
            showErrorMode();
            MyApplication.mHandler.removeCallbacks(mProgressRunnable);
            setVideoState(state);
        } else if (state == 6) {
        } else if (state == 7) {
            displayLoading(true);
            mBuffering = true;
        }
    }

    /**
     * States 0 and 7 never reach here, so mPlayState keeps its previous value through them.
     */
    private void setVideoState(int state) {
        mPlayState = state;
        if (mPlayerCallback != null) {
            mPlayerCallback.onVideoStateChanged(state);
        }
    }

    /**
     * Cancels hide timers and bar animations first so no running slide can reshow a bar over the
     * error overlay.
     */
    public void showErrorMode() {
        if (mChangeBtn != null) {
            mChangeBtn.setText(R.string.str_cc_player_refresh);
        }
        if (mTipText != null) {
            mTipText.setText(R.string.str_cc_player_video_error);
        }

        MyApplication.mHandler.removeCallbacks(mPortraitBarRunnable);
        MyApplication.mHandler.removeCallbacks(mLandBarRunnable);
        MyApplication.mHandler.removeCallbacks(mTitleRunnable);

        if (mLandBottomBar != null) {
            mLandBottomBar.clearAnimation();
        }

        if (mPortraitBottomBar != null) {
            mPortraitBottomBar.clearAnimation();
        }

        BTViewUtils.setViewGone(mLandBottomBar);
        BTViewUtils.setViewGone(mPortraitBottomBar);
        BTViewUtils.setViewGone(mPlayVideoBtn);
        // The title shows only in landscape; portrait layout never shows it.
        if (!mPortrait) {
            BTViewUtils.setViewVisible(mTitleView);
        }
        BTViewUtils.setViewVisible(mChangeBtn);
        BTViewUtils.setViewVisible(mTipText);
        BTViewUtils.setViewVisible(mMaskBg);
        displayLoading(false);
        mErrorMode = true;
    }

    public void hideErrorMode() {
        // Does nothing unless showErrorMode ran since the last call.
        if (mErrorMode) {
            BTViewUtils.setViewGone(mChangeBtn);
            BTViewUtils.setViewGone(mTipText);
            BTViewUtils.setViewGone(mMaskBg);
            mErrorMode = false;
        }
    }

    /**
     * The title is shown only in landscape, as in error mode.
     */
    public void showReplayView() {
        cancelAnimations();
        BTViewUtils.setViewVisible(mMaskBg);
        BTViewUtils.setViewVisible(mReplayVideoBtn);
        BTViewUtils.setViewGone(mPlayVideoBtn);
        BTViewUtils.setViewGone(mPortraitBottomBar);
        BTViewUtils.setViewGone(mPortraitBottomBar);
        BTViewUtils.setViewGone(mLandBottomBar);
        if (!mPortrait) {
            BTViewUtils.setViewVisible(mTitleView);
        }
    }

    public void hideReplayView() {
        // The title gets the normal three-second hide instead of being hidden at once.
        if (!mPortrait) {
            scheduleHideTitle();
        }
        BTViewUtils.setViewGone(mReplayVideoBtn);
    }

    /**
     * Arms only when the bar is visible; removing first restarts the three-second countdown
     * instead of stacking posts.
     */
    private void scheduleHideLandBar() {
        if (mLandBottomBar == null) {
            return;
        }
        if (mLandBottomBar.getVisibility() == View.VISIBLE) {
            MyApplication.mHandler.removeCallbacks(mLandBarRunnable);
            MyApplication.mHandler.postDelayed(mLandBarRunnable, 3000);
        }
    }

    private void scheduleHidePortraitBar() {
        if (mPortraitBottomBar == null) {
            return;
        }
        if (mPortraitBottomBar.getVisibility() == View.VISIBLE) {
            MyApplication.mHandler.removeCallbacks(mPortraitBarRunnable);
            MyApplication.mHandler.postDelayed(mPortraitBarRunnable, 3000);
        }
    }

    private void scheduleHidePlayBtn() {
        if (mPlayVideoBtn == null) {
            return;
        }
        if (mPlayVideoBtn.getVisibility() == View.VISIBLE) {
            MyApplication.mHandler.removeCallbacks(mPlayBtnRunnable);
            MyApplication.mHandler.postDelayed(mPlayBtnRunnable, 3000);
        }
    }

    private void scheduleHideTitle() {
        if (mTitleView == null) {
            return;
        }
        if (mTitleView.getVisibility() == View.VISIBLE) {
            MyApplication.mHandler.removeCallbacks(mTitleRunnable);
            MyApplication.mHandler.postDelayed(mTitleRunnable, 3000);
        }
    }

    private void hidePlayBtnAnimated() {
        if (mPlayVideoBtn == null) {
            return;
        }
        if (mPlayVideoBtn.getVisibility() == View.VISIBLE) {
            mPlayVideoBtn.clearAnimation();
            mHideBtnAnim.cancel();
            mPlayVideoBtn.startAnimation(mHideBtnAnim);
        }
    }

    /**
     * 更新加载，播放中状态
     */
    public void updatePlayerState() {
        // States 1 and 2 always clear the overlay; other states clear it only when neither the
        // mobile prompt nor error mode is up.
        if (mPlayState == 2 || mPlayState == 1) {
            BTViewUtils.setViewGone(mMaskBg);
            BTViewUtils.setViewGone(mTipText);
            BTViewUtils.setViewGone(mChangeBtn);
        } else {
            if (mMobileNetPlay || mErrorMode) {
                return;
            }
            BTViewUtils.setViewGone(mTipText);
            BTViewUtils.setViewGone(mChangeBtn);
            BTViewUtils.setViewGone(mMaskBg);
        }
    }

    public long getCurrentPosition() {
        return mCCPlayer != null ? mCCPlayer.getCCVideoCurrentPosition() : 0;
    }

    public long getDuration() {
        return mCCPlayer != null ? mCCPlayer.getCCVideoDuration() : 0;
    }

    public void pause() {
        if (mCCPlayer != null) {
            mCCPlayer.pauseCC();
        }
    }

    public void resume() {
        if (mCCPlayer != null) {
            mCCPlayer.resumeCC();
        }
    }

    /**
     * Stops BBMusicHelper playback, then reinitialises the player from mVideoUrl, unlike play
     * which calls playCC on the existing player.
     */
    public void playVideo() {
        BBMusicHelper.bbStop();
        BTViewUtils.setViewVisible(mPlayerView);
        if (!TextUtils.isEmpty(mVideoUrl)) {
            displayLoading(true);
            mCCPlayer.initPlayer(mVideoUrl);
            mSeekBar.setSecondaryProgress(0);
        }
        BTViewUtils.setViewGone(mMaskBg);
        BTViewUtils.setViewGone(mTipText);
        BTViewUtils.setViewGone(mChangeBtn);
    }

    public void play() {
        BBMusicHelper.bbStop();
        BTViewUtils.setViewVisible(mPlayerView);
        if (mCCPlayer != null) {
            mCCPlayer.playCC();
        }
    }

    public void hidePlayVideoBtn() {
        BTViewUtils.setViewGone(mPlayVideoBtn);
    }

    public void seekTo(long elapsedTime) {
        if (mCCPlayer != null) {
            mCCPlayer.seekCCTo(elapsedTime);
        }
    }

    /**
     * The host callback is cleared first so stopping the player sends no further notifications to
     * it.
     */
    public void release() {
        mPlayerCallback = null;
        if (mCCPlayer != null) {
            mCCPlayer.stopCC();
            mCCPlayer.releaseCC();
            mCCPlayer.setCallback(null);
        }
        MyApplication.mHandler.removeCallbacks(mProgressRunnable);
    }

    /**
     * Seeks to the start and pauses.
     */
    public void backTo0() {
        if (mCCPlayer != null) {
            mCCPlayer.seekCCTo(0);
            mCCPlayer.pauseCC();
        }
    }

    /**
     * Updates labels from an external position; the duration comes from BBMusicHelper only when it
     * is Playing or Paused, and with 0 the seek bar is left alone.
     */
    public void updateUI(long position) {
        if (mSeekTracking) return;
        long duration = 0;
        if (BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused) {
            duration = BBMusicHelper.getBBDuration();
        }
        updateTimeTexts(position, duration);
    }

    /**
     * The seek bar gets position * 100 / duration, for example 60000 of 240000 gives 25, and its
     * buffered part is reset to 0; the bar is untouched when duration is not positive.
     */
    private void updateTimeTexts(long position, long duration) {
        String positionStr = CCVideoPlayerController.getDurationString(position);
        String durationStr = CCVideoPlayerController.getDurationString(duration);
        if (mPortrait) {
            if (mPortraitSeekBar != null && duration > 0) {
                mPortraitSeekBar.setSecondaryProgress(0);
                mPortraitSeekBar.setProgress((int) (position * 100 / duration));
            }
            if (mLeftDuration != null && !TextUtils.isEmpty(positionStr)) {
                mLeftDuration.setText(positionStr);
            }

            if (mRightDuration != null && !TextUtils.isEmpty(durationStr)) {
                mRightDuration.setText(durationStr);
            }
        } else {
            if (mSeekBar != null && duration > 0) {
                mSeekBar.setSecondaryProgress(0);
                mSeekBar.setProgress((int) (position * 100 / duration));
            }
            if (mLandLeftDuration != null && !TextUtils.isEmpty(positionStr)) {
                mLandLeftDuration.setText(positionStr);
            }

            if (mLandRightDuration != null && !TextUtils.isEmpty(durationStr)) {
                mLandRightDuration.setText(durationStr);
            }
        }
    }

    public void updatePlayBtn(boolean playing) {
        if (mPlayVideoBtn != null) {
            mPlayVideoBtn.setImageResource(playing ? R.drawable.ic_task_video_pause : R.drawable.ic_task_video_play);
        }
    }

    public void stopProgressChecker() {
        MyApplication.mHandler.removeCallbacks(mProgressRunnable);
    }

    public void startProgressChecker() {
        // Posts without removing first, and not at all in state 4.
        if (mPlayState != 4) {
            MyApplication.mHandler.postDelayed(mProgressRunnable, 800);
        }
    }

    /**
     * Outside states 1 and 2 the host gets zeros for position, duration and buffer percent.
     */
    private void reportProgress() {
        if (mBuffering) return;
        long position = 0;
        long duration = 0;
        int percent = 0;
        if (mPlayState == 2 || mPlayState == 1) {
            percent = mCCPlayer.getCCBufferPercentage();
            position = getCurrentPosition();
            duration = getDuration();
            mLastPlayPosition = position;
        }
        if (duration >= 0 && mPlayerCallback != null) {
            mPlayerCallback.onPlayerProgress(position, duration, percent);
        }
    }

    /**
     * Skipped in state 4; a pending seek percent is used once and then reset to -1.
     */
    private void updateLandProgress() {
        if (mPlayState == 4) {
            return;
        }
        long duration = mCCPlayer.getCCVideoDuration();
        long currentPosition = mCCPlayer.getCCVideoCurrentPosition();
        if (mSeekBar != null && duration > 0) {
            int progress = (int) (100 * currentPosition / duration);
            // Shares mPendingSeek with the portrait updater, so whichever refresh runs first
            // consumes it.
            if (mPendingSeek >= 0) {
                progress = mPendingSeek;
                mPendingSeek = -1;
            }
            mSeekBar.setProgress(progress);
        }

        // Buffered progress is shown only in states 1 and 2 and only for non-negative percents.
        if (mPlayState == 2 || mPlayState == 1) {
            int seekSecondaryPercent = mCCPlayer.getCCBufferPercentage();
            if (mSeekBar != null && seekSecondaryPercent >= 0) {
                mSeekBar.setSecondaryProgress(seekSecondaryPercent);
            }
        }

        String leftDuration = CCVideoPlayerController.getDurationString(currentPosition);
        String rightDuration = CCVideoPlayerController.getDurationString(duration);

        if (mLandLeftDuration != null && !TextUtils.isEmpty(leftDuration)) {
            mLandLeftDuration.setText(leftDuration);
        }

        if (mLandRightDuration != null && !TextUtils.isEmpty(rightDuration)) {
            mLandRightDuration.setText(rightDuration);
        }
    }

    /**
     * Same refresh as the landscape updater, applied to the portrait seek bar and labels.
     */
    private void updatePortraitProgress() {
        if (mPlayState == 4) {
            return;
        }
        long duration = mCCPlayer.getCCVideoDuration();
        long currentPosition = mCCPlayer.getCCVideoCurrentPosition();
        if (mPortraitSeekBar != null && duration > 0) {
            int progress = (int) (100 * currentPosition / duration);
            if (mPendingSeek >= 0) {
                progress = mPendingSeek;
                mPendingSeek = -1;
            }
            mPortraitSeekBar.setProgress(progress);
        }

        if (mPlayState == 2 || mPlayState == 1) {
            int seekSecondaryPercent = mCCPlayer.getCCBufferPercentage();
            if (mPortraitSeekBar != null && seekSecondaryPercent >= 0) {
                mPortraitSeekBar.setSecondaryProgress(seekSecondaryPercent);
            }
        }

        String leftDuration = CCVideoPlayerController.getDurationString(currentPosition);
        String rightDuration = CCVideoPlayerController.getDurationString(duration);

        if (mLeftDuration != null && !TextUtils.isEmpty(leftDuration)) {
            mLeftDuration.setText(leftDuration);
        }
        if (mRightDuration != null && !TextUtils.isEmpty(rightDuration)) {
            mRightDuration.setText(rightDuration);
        }
    }

    /**
     * 4g网络流量提示
     */
    public void load4GUI(boolean lastSize) {
        // Computes the size for the tip by dividing by 1024 twice: the whole video when lastSize
        // is false, otherwise only the part after the current position.
        long size = 0;
        if (!lastSize) {
            size = mVideoSize / 1024 / 1024;
        } else {
            long duration = mCCPlayer.getCCVideoDuration();
            long pos = mCCPlayer.getCCVideoCurrentPosition();
            if (duration > 0) {
                // For example 104857600 with duration 200000 and position 50000 gives 150000 *
                // 104857600 / 200000 = 78643200, then 75 after the two divisions.
                size = (duration - pos) * (mVideoSize) / duration / 1024 / 1024;
            }
        }
        String tipText;
        // A result below 1 truncates to 0 and selects the tip text without a size.
        if (size > 0) {
            tipText = getResources().getString(R.string.str_cc_player_wifi_disconnect, String.valueOf(size));
        } else {
            tipText = getResources().getString(R.string.str_cc_player_wifi_disconnect1);
        }

        if (mTipText != null) {
            mTipText.setText(tipText);
            mTipText.setVisibility(VISIBLE);
        }
        if (mChangeBtn != null) {
            mChangeBtn.setText(R.string.str_cc_player_continue_play);
            mChangeBtn.setVisibility(VISIBLE);
        }

        // Pending hide timers and bar animations are cancelled so nothing reshows or animates
        // behind the prompt.
        MyApplication.mHandler.removeCallbacks(mPortraitBarRunnable);
        MyApplication.mHandler.removeCallbacks(mLandBarRunnable);
        MyApplication.mHandler.removeCallbacks(mTitleRunnable);

        if (mLandBottomBar != null) {
            mLandBottomBar.clearAnimation();
        }

        if (mPortraitBottomBar != null) {
            mPortraitBottomBar.clearAnimation();
        }

        BTViewUtils.setViewGone(mLandBottomBar);
        BTViewUtils.setViewGone(mPortraitBottomBar);
        BTViewUtils.setViewGone(mPlayVideoBtn);
        BTViewUtils.setViewVisible(mMaskBg);
        if (!mPortrait) {
            BTViewUtils.setViewVisible(mTitleView);
        }
        // Setting this last arms the guards in setBottomBarVisible, onClick and the title
        // runnable.
        mMobileNetPlay = true;
    }

    /**
     * Also hides the title, even in landscape.
     */
    public void reset4GUI() {
        mMobileNetPlay = false;
        BTViewUtils.setViewGone(mChangeBtn);
        BTViewUtils.setViewGone(mTipText);
        BTViewUtils.setViewGone(mMaskBg);
        BTViewUtils.setViewGone(mTitleView);
    }

    public void onSaveStateWhenPause() {
        if (mCCPlayer instanceof KitCCVideoPlayer) {
            ((KitCCVideoPlayer) mCCPlayer).onSaveStateWhenPause();
        }
    }

    public void onRestoreWhenResume() {
        if (mCCPlayer instanceof KitCCVideoPlayer) {
            ((KitCCVideoPlayer) mCCPlayer).onRestoreWhenResume();
        }
    }

    public boolean isPortrait() {
        return mPortrait;
    }

    /**
     * Same remaining-part formula as load4GUI with lastSize true; 0 when the duration is not
     * positive.
     */
    public long getPlayerNeedSize() {
        long size = 0;
        if (mCCPlayer != null) {
            long duration = mCCPlayer.getCCVideoDuration();
            long pos = mCCPlayer.getCCVideoCurrentPosition();
            if (duration > 0) {
                size = (duration - pos) * (mVideoSize) / duration / 1024 / 1024;
            }
        }
        return size;
    }

    /**
     * Portrait makes the button 58 dp wide and 66 dp tall with 8 dp top padding; landscape makes
     * it 72 dp wide and 82 dp tall with 10 dp bottom padding.
     */
    private void updatePlayBtnSize() {
        if (mPlayVideoBtn != null) {
            int defWidth = ScreenUtils.dp2px(getContext(), 58);
            int defHeight = ScreenUtils.dp2px(getContext(), 72);
            int dpX = ScreenUtils.dp2px(getContext(), 10);
            int dpY = ScreenUtils.dp2px(getContext(), 8);
            ViewGroup.LayoutParams lp = mPlayVideoBtn.getLayoutParams();
            if (lp != null) {
                lp.width = mPortrait ? defWidth : defHeight;
                lp.height = mPortrait ? defWidth + dpY : defHeight + dpX;
                mPlayVideoBtn.setLayoutParams(lp);
            }
            mPlayVideoBtn.setPadding(0, mPortrait ? dpY : 0,
                    0, mPortrait ? 0 : dpX);
        }
    }
}
