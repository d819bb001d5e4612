/*
 * A RelativeLayout that lays playback controls over a course-chapter video player and keeps them
 * in step with a separate audio player reached through BBMusicHelper. Each constructor builds a
 * player view chosen by SDK level and puts it under the inflated controls. The player reports
 * integer state codes to callback(int), which updates videoState and the play button and starts or
 * stops progressUpdater, a loop posted on the shared mHandler. Taps, the two seek bars and the
 * animations route through onClick, the SeekBar listener methods and onAnimationEnd, which either
 * drive the player directly or hand off to a PlayerControllerCallback. The portrait flag set by
 * switchPlayerUI decides which seek bar and time labels are refreshed, and chapter progress is
 * written through BBProgressMgr on pause, seek, release and some player states.
 */
package com.dw.btime.course.view;

import android.content.Context;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.course.interfaces.PlayerControllerCallback;
import com.dw.btime.dto.parenting.ParentingCourseChapter;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.PwdMaker;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBProgressMgr;
import com.dw.btime.musicplayer.bbmusic.BBSource;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.util.AppUtils;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.Utils;
import com.dw.btime.view.BTClickSpanTextView;

import java.util.Locale;

import static com.dw.btime.MyApplication.mHandler;
import static com.dw.btime.util.BTViewUtils.setViewGone;
import static com.dw.btime.util.BTViewUtils.setViewVisible;
import static com.dw.btime.util.ScreenUtils.dp2px;
import static com.dw.btime.util.ScreenUtils.getScreenWidth;

public class CCVideoPlayerController extends RelativeLayout implements View.OnClickListener,
        Animation.AnimationListener, SeekBar.OnSeekBarChangeListener, ICCVideoCallback {

    /**
     * Set in every constructor by initPlayerAndAnimations, so it is non-null once construction
     * finishes; its view sits at child index 0 under the inflated controls.
     */
    private ICCVideoPlayer player;
    private SeekBar seekBar;
    private ImageView playBtn;
    private ImageView playNextBtn;
    private TextView durationTv;
    private TextView titleTv;
    private View titleView;
    private View progressBar;
    private View proView;
    private ImageView maskBg;
    private TextView contentTv;
    private TextView desTv;
    private TextView changeBtn;
    private BTClickSpanTextView nextTipTv;
    private View portraitBottomBar;
    private View landBottomBar;
    private TextView currentDurationTv;
    private TextView allDurationTv;
    private SeekBar portraitSeekBar;
    private ImageView fullScreenBtn;
    private TextView replayTv;
    /**
     * True between onStartTrackingTouch and onStopTrackingTouch; while set, updateUI and
     * progressUpdater leave the bars alone, and onStopTrackingTouch only seeks when it is set.
     */
    private boolean isTrackingTouch = false;
    private String videoUrl;
    /**
     * Byte size of the chapter video, read in loadChapter; getPlayerNeedSize and load4GUI scale it
     * by the share of playback that remains.
     */
    private long videoSize;
    /**
     * Computed once in onFinishInflate; switchPlayerUI derives the portrait height from it.
     */
    private int videoWidth;
    private int videoHeight;
    /**
     * Chooses which seek bar and which time labels are updated. It starts false, so the layout
     * counts as landscape until the first switchPlayerUI call.
     */
    private boolean portrait = false;
    /**
     * Last state code from the player, starting at 4. Several checks treat 4 as having no video
     * position worth saving or polling, and treat 1 or 2 as the video being the active source.
     */
    private int videoState = 4;
    /**
     * Set by load4GUI and cleared by reset4GUI or the continue-play click. While set, taps do not
     * toggle the landscape bars, the land bar cannot be shown, and the title hide timer does
     * nothing.
     */
    private boolean in4G = false;
    /**
     * Seek-bar percentage kept from the last drag. The next updateLandProgress or
     * updatePortraitProgress shows it once instead of the computed position, then resets it to -1.
     */
    private int pendingProgress = -1;
    /**
     * Keeps the next-chapter tip from animating again on every refresh while the remaining time
     * stays inside the tip window.
     */
    private boolean nextTipShown = false;
    /**
     * Set by state 7 and cleared by states 0, 1 and 2; while set, notifyProgress reports nothing
     * to the callback.
     */
    private boolean loading = false;
    /**
     * Set by showErrorMode and cleared by hideErrorMode. It keeps the title visible in landscape
     * and stops updatePlayerState from hiding the mask while audio is idle.
     */
    private boolean errorMode = false;
    /**
     * Height-to-width ratio for the portrait layout, 0.5625.
     */
    public static final float VIDEO_SCALE = 9f / 16;
    /**
     * Position sampled by notifyProgress while the video state is 1 or 2; state 4 passes it to
     * addPlayerLog.
     */
    private long lastPosition;
    private long courseId;
    private long chapterId;
    private PlayerControllerCallback callback;
    /**
     * Chapter duration from loadChapter. If it is zero, saveChapterProgress fills it from the
     * player's reported duration.
     */
    private int duration;

    public CCVideoPlayerController(@NonNull Context context) {
        super(context);
        initPlayerAndAnimations(context);
    }

    public CCVideoPlayerController(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initPlayerAndAnimations(context);
    }

    public CCVideoPlayerController(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPlayerAndAnimations(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Makes the whole layout a click target, so taps on uncovered areas reach the toggle
        // branch of onClick.
        setOnClickListener(this);
        seekBar = (SeekBar) findViewById(R.id.seek_bar);
        playBtn = (ImageView) findViewById(R.id.play_btn);
        playNextBtn = (ImageView) findViewById(R.id.play_next);
        durationTv = (TextView) findViewById(R.id.duration_tv);
        titleTv = (TextView) findViewById(R.id.title_tv);
        // Most clicks are wrapped by BTViewUtils.createInternalClickListener before they reach
        // onClick; replayTv at the end is the one bound directly.
        titleTv.setOnClickListener(BTViewUtils.createInternalClickListener(this, 100L));
        titleView = findViewById(R.id.title_view);
        progressBar = findViewById(R.id.progress_bar);
        proView = findViewById(R.id.pro_view);
        progressBar.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        playBtn.setOnClickListener(BTViewUtils.createInternalClickListener(this, 400L));
        playNextBtn.setOnClickListener(BTViewUtils.createInternalClickListener(this, 400L));
        seekBar.setOnSeekBarChangeListener(this);

        maskBg = (ImageView) findViewById(R.id.mask_bg);
        maskBg.setOnClickListener(BTViewUtils.createInternalClickListener(this, 100L));
        contentTv = (TextView) findViewById(R.id.content_tv);
        desTv = (TextView) findViewById(R.id.des_tv);
        changeBtn = (TextView) findViewById(R.id.change_btn);
        changeBtn.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        nextTipTv = (BTClickSpanTextView) findViewById(R.id.next_tip_tv);
        portraitBottomBar = findViewById(R.id.portrait_bottom_bar);
        landBottomBar = findViewById(R.id.land_bottom_bar);
        currentDurationTv = (TextView) findViewById(R.id.current_duration_tv);
        fullScreenBtn = (ImageView) findViewById(R.id.full_screen_btn);
        fullScreenBtn.setOnClickListener(BTViewUtils.createInternalClickListener(this));
        allDurationTv = (TextView) findViewById(R.id.all_duration_tv);
        portraitSeekBar = (SeekBar) findViewById(R.id.seek_bar_mall);
        portraitSeekBar.setOnSeekBarChangeListener(this);
        replayTv = (TextView) findViewById(R.id.replay_tv);
        replayTv.setOnClickListener(this);

        // Portrait width is the screen width minus a 10dp margin on each side. For example, a
        // 1080px screen at density 3 gives 1080 - 30 * 2 = 1020.
        videoWidth = getScreenWidth(getContext()) - dp2px(getContext(), 10) * 2;

        // The tip, the 4G message and the change button start hidden. updateUI or
        // updateLandProgress, load4GUI, showErrorMode and updatePlayerState show them when needed.
        setViewGone(nextTipTv);
        setViewGone(contentTv);
        setViewGone(changeBtn);

        nextTipTv.setText(R.string.str_cc_player_next_chapter_tip);
    }

    /**
     * True when the video state is 1 or 2. It is also true when the audio player is playing or
     * paused on a Chapter source whose set id and music id equal courseId and chapterId. Taps and
     * some animation ends only toggle or auto-hide the bars when this holds.
     */
    private boolean isCurrentChapterPlaying() {
        if (videoState == 2 || videoState == 1) {
            return true;
        }
        if ((BBMusicHelper.getBBState() == BBState.Paused || BBMusicHelper.getBBState() == BBState.Playing)) {
            if (BBMusicHelper.getBBBBSource() == BBSource.Chapter) {
                long bbSetId = BBMusicHelper.getBBSetId();
                long bbMusicId = BBMusicHelper.getBBMusicId();
                if (bbSetId == courseId && bbMusicId == chapterId) {
                    return true;
                }
            }
        }
        return false;
    }

    public int switchPlayerUI(boolean portrait, boolean isSwitching) {
        // Returns the height used in portrait. In landscape it returns whatever the last portrait
        // call computed, or 0 if portrait was never applied.
        this.portrait = portrait;

        // Title and land bar are hidden first; only the landscape branch may show the title again,
        // and only when showTitle holds.
        setViewGone(titleView);
        setViewGone(landBottomBar);
        updateProViewSize();
        // The title must stay visible in landscape while the 4G prompt, the error overlay or the
        // loading spinner is up, because those overlays lean on it.
        boolean showTitle = in4G || errorMode || (progressBar != null && progressBar.getVisibility() == VISIBLE);
        if (portrait) {
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            replayTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            replayTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_course_replay_portrait, 0, 0, 0);
            setViewVisible(portraitBottomBar);
            // The cast requires a FrameLayout parent; a missing layoutParams just skips resizing.
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            // With videoWidth 1020, this gives 1020 * 0.5625 = 573.75, truncated to 573.
            videoHeight = (int) (videoWidth * VIDEO_SCALE);
            if (layoutParams != null) {
                layoutParams.height = videoHeight;
                layoutParams.width = videoWidth;
                layoutParams.leftMargin = dp2px(getContext(), 10);
                layoutParams.rightMargin = dp2px(getContext(), 10);
                setLayoutParams(layoutParams);
            }
            updatePortraitProgress();
        } else {
            contentTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            replayTv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            replayTv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_course_replay_land, 0, 0, 0);
            setViewGone(portraitBottomBar);
            if (showTitle) {
                setViewVisible(titleView);
            }
            FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) getLayoutParams();
            if (layoutParams != null) {
                layoutParams.height = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
                layoutParams.leftMargin = 0;
                layoutParams.rightMargin = 0;
                setLayoutParams(layoutParams);
            }
            updateLandProgress();
            // The landscape play button shows pause when either the video state is 2 or the audio
            // player is Playing.
            updatePlayBtn(videoState == 2 || BBMusicHelper.getBBState() == BBState.Playing);
        }

        // Timers and running animations from the old orientation are cleared so a delayed hide
        // cannot fire against the new layout.
        cancelAnimations();
        // With isSwitching true no hide timers are scheduled, so the bars stay as they are until
        // the next tap or seek.
        if (!isSwitching) {
            setBottomBarAutoHide();
            if (!portrait && !showTitle) {
                delayHideTitleView();
            }
        }

        return videoHeight;
    }

    /**
     * Removes the three bar and title hide timers, but not nextTipTimer or progressUpdater. The
     * portrait show and hide sets are also used on the land bar, so cancelling them stops
     * whichever bar they are running on.
     */
    private void cancelAnimations() {
        mHandler.removeCallbacks(titleBarTimer);
        mHandler.removeCallbacks(portraitBarTimer);
        mHandler.removeCallbacks(landBarTimer);
        // In portrait the landscape widgets are stopped, and in landscape the portrait bar is
        // stopped. The title is only cleared when the land-bar check also passes.
        if (portrait) {
            if (landBottomBar != null && portraitShowAnim != null && portraitHideAnim != null) {
                landBottomBar.clearAnimation();
                portraitShowAnim.cancel();
                portraitHideAnim.cancel();

                if (titleView != null && titleShowAnim != null && titleHideAnim != null) {
                    titleView.clearAnimation();
                    titleShowAnim.cancel();
                    titleHideAnim.cancel();
                }
            }
        } else {
            if (portraitBottomBar != null && portraitShowAnim != null && portraitHideAnim != null) {
                portraitBottomBar.clearAnimation();
                portraitShowAnim.cancel();
                portraitHideAnim.cancel();
            }
        }
    }

    public void setCallback(PlayerControllerCallback callback) {
        this.callback = callback;
    }

    public void displayLoading(boolean display) {
        // The spinner is only shown while the replay prompt is not visible, so a finished video
        // keeps its replay button uncovered. Hiding is unconditional.
        if (display) {
            if (replayTv != null && replayTv.getVisibility() != VISIBLE) {
                setViewVisible(progressBar);
            }
        } else {
            setViewGone(progressBar);
        }
    }

    private void updateProViewSize() {
        ViewGroup.LayoutParams layoutParams = proView.getLayoutParams();
        if (layoutParams != null) {
            // The spinner container is 32dp square in portrait and 44dp in landscape.
            layoutParams.width = portrait ? dp2px(getContext(), 32) : dp2px(getContext(), 44);
            layoutParams.height = portrait ? dp2px(getContext(), 32) : dp2px(getContext(), 44);
            proView.setLayoutParams(layoutParams);
        }
    }

    private void addPlayerView(View playerView) {
        // Index 0 with MATCH_PARENT and CENTER_IN_PARENT keeps the player view full size behind
        // every later child.
        LayoutParams playerParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        playerParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(playerView, 0, playerParams);
    }

    /**
     * Runs inside each constructor, so the player view is added before inflation adds the
     * controls. Click and state callbacks from the player are wired back to this controller.
     */
    private void initPlayerAndAnimations(@NonNull Context context) {
        // Below Lollipop KitCCVideoPlayer is used, otherwise LolCCVideoPlayer. Only the former
        // gets the save and restore hooks at the end of this class.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            player = new KitCCVideoPlayer(context);
        } else {
            player = new LolCCVideoPlayer(context);
        }
        addPlayerView(player.playerView());
        player.setClickListener(BTViewUtils.createInternalClickListener(this, 100L));
        player.setCallback(this);

        // Hide animation for the bottom bars: it slides down by the bar's own height and fades
        // from 1.0 to 0.1 over 200ms. landBarTimer also plays it on the land bar.
        portraitHideAnim = new AnimationSet(false);
        TranslateAnimation translateAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f);
        translateAnim.setDuration(200);
        portraitHideAnim.addAnimation(translateAnim);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.1f);
        alphaAnimation.setDuration(200);
        portraitHideAnim.addAnimation(alphaAnimation);

        // Show animation, the reverse of the hide: it slides up from one height below and fades in
        // from 0.1 to 1.0 in 200ms.
        portraitShowAnim = new AnimationSet(false);
        translateAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnim.setDuration(200);
        portraitShowAnim.addAnimation(translateAnim);
        AlphaAnimation showAlphaAnimation = new AlphaAnimation(0.1f, 1.0f);
        showAlphaAnimation.setDuration(200);
        portraitShowAnim.addAnimation(showAlphaAnimation);

        // Each set reports its end to onAnimationEnd, which chains the next timer or the final
        // visibility change.
        portraitShowAnim.setAnimationListener(this);
        portraitHideAnim.setAnimationListener(this);

        // Title show slides down from one height above. It reuses showAlphaAnimation, the same
        // instance added to portraitShowAnim.
        titleShowAnim = new AnimationSet(false);
        translateAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        translateAnim.setDuration(200);
        titleShowAnim.addAnimation(translateAnim);

        titleShowAnim.addAnimation(showAlphaAnimation);
        titleShowAnim.setAnimationListener(this);

        // Title hide slides up out of view and shares alphaAnimation with portraitHideAnim.
        titleHideAnim = new AnimationSet(false);
        translateAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f);
        translateAnim.setDuration(200);
        titleHideAnim.addAnimation(translateAnim);

        titleHideAnim.addAnimation(alphaAnimation);
        titleHideAnim.setAnimationListener(this);

        // The next-chapter tip slides in from one width to the left; nextTipHideAnim below slides
        // it back out the same way.
        nextTipShowAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        nextTipShowAnim.setDuration(200);
        nextTipShowAnim.setAnimationListener(this);

        nextTipHideAnim = new TranslateAnimation(TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, -1.0f,
                TranslateAnimation.RELATIVE_TO_SELF, 0,
                TranslateAnimation.RELATIVE_TO_SELF, 0);
        nextTipHideAnim.setDuration(200);
        nextTipHideAnim.setAnimationListener(this);
    }

    public TextView getTitleTv() {
        return titleTv;
    }

    @Override
    public void onClick(View v) {
        BTLog.d("CCVideoPlayerController", "onClick: " + v);
        if (playBtn == v) {
            // Starting playback is left to the callback, given chapterId; this controller does not
            // call the player here.
            if (callback != null) {
                callback.playCurrentVideoOrAudio(chapterId);
            }
        } else if (playNextBtn == v) {
            if (callback != null) {
                callback.playNext();
            }
        } else if (progressBar == v) {
            //事件消耗掉
        } else if (fullScreenBtn == v) {
            if (callback != null) {
                callback.fullScreen(true);
            }
        } else if (maskBg == v
                || player.playerView() == v
                || v == this) {
            if (!isCurrentChapterPlaying()) return;
            cancelAnimations();

            if (!portrait && !in4G) {
                animateLandBottomBar();
                animateTitleBar();
            }
        } else if (changeBtn == v) {
            // The branch is chosen by the button's current text, which load4GUI, showErrorMode and
            // updatePlayerState each set to a different string.
            if (TextUtils.equals(changeBtn.getText(), getResources().getString(R.string.str_cc_player_continue_play))) {
                // Sets the app-wide 4G allowance in Utils, then hides the prompt. From state 1
                // playback just resumes; from any other state the player is re-initialised and
                // moved to the saved chapter progress.
                Utils.isAllowPlayVideoIn4G = true;
                in4G = false;
                setViewGone(changeBtn);
                setViewGone(contentTv);
                setViewGone(maskBg);
                setViewGone(titleView);
                if (videoState == 1) {
                    play();
                } else {
                    reloadAndSeek();
                }
            } else if (TextUtils.equals(changeBtn.getText(), getResources().getString(R.string.str_cc_player_refresh))) {
                // The refresh text comes from showErrorMode, and the callback is asked to request
                // the data again.
                if (callback != null) {
                    callback.requestAgain();
                }
            } else if (!TextUtils.isEmpty(videoUrl)) { // 正在播放音频，切换成播放视频。
                // The audio is stopped before the video player is initialised on the same chapter.
                // It is moved to the progress stored by the parent asset manager when that is
                // positive.
                BBMusicHelper.bbStop();
                player.initPlayer(videoUrl);
                int progress = BTEngine.singleton().getParentAstMgr().getCurrentChapterProgress(courseId, chapterId);
                if (progress > 0) {
                    player.seekCCTo(progress);
                }
                displayLoading(true);
            }
        } else if (titleTv == v) {
            // Tapping the title asks the callback to leave full screen; fullScreenBtn asks with
            // true.
            if (callback != null) {
                callback.fullScreen(false);
            }
        } else if (replayTv == v) {
            // Replay starts the current player again and clears the replay overlay; it does not
            // seek.
            play();
            setViewGone(maskBg);
            setViewGone(replayTv);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {

    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (animation == portraitShowAnim) {
            if (isCurrentChapterPlaying()) {
                setBottomBarAutoHide();
            }
        } else if (animation == portraitHideAnim) {
            // After the bottom bar slides out it is set gone; setBottomBarVisible only acts in
            // landscape.
            setBottomBarVisible(false);
        } else if (animation == titleShowAnim) {
            // A shown title is only scheduled to hide in landscape while this chapter is active,
            // so a paused or idle screen keeps its title.
            if (portrait || !isCurrentChapterPlaying()) return;
            delayHideTitleView();
        } else if (animation == titleHideAnim) {
            // The 4G prompt needs the title, so a hide that ends during it leaves the title
            // visible.
            if (portrait || in4G) return;
            setViewGone(titleView);
        } else if (animation == nextTipHideAnim) {
            setViewGone(nextTipTv);
        } else if (animation == nextTipShowAnim) {
            // Once the tip has slid in it is removed after 4 seconds by nextTipTimer.
            delayHideNextTip();
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {

    }

    private AnimationSet portraitHideAnim;
    private AnimationSet portraitShowAnim;
    private TranslateAnimation nextTipHideAnim;
    private TranslateAnimation nextTipShowAnim;

    private AnimationSet titleShowAnim;
    private AnimationSet titleHideAnim;

    private Runnable portraitBarTimer = new Runnable() {
        @Override
        public void run() {
            // Plays the shared hide animation on the portrait bar; the view goes gone only through
            // onAnimationEnd.
            if (portraitBottomBar == null || portraitHideAnim == null) return;
            portraitBottomBar.clearAnimation();
            portraitHideAnim.cancel();
            portraitBottomBar.startAnimation(portraitHideAnim);
        }
    };

    /**
     * Posted by delayHideLandBar 5 seconds after the land bar is shown or touched; onAnimationEnd
     * then sets the bar gone.
     */
    private Runnable landBarTimer = new Runnable() {
        @Override
        public void run() {
            if (landBottomBar == null || portraitHideAnim == null) return;
            landBottomBar.clearAnimation();
            portraitHideAnim.cancel();
            landBottomBar.startAnimation(portraitHideAnim);
        }
    };

    private Runnable titleBarTimer = new Runnable() {
        @Override
        public void run() {
            if (titleView == null || titleHideAnim == null) return;
            // During the 4G prompt the title must stay, so the timer does nothing.
            if (in4G) return;
            titleView.clearAnimation();
            titleHideAnim.cancel();
            titleView.startAnimation(titleHideAnim);
        }
    };

    /**
     * Posted by delayHideNextTip after 4 seconds, or right away by hideNextTip.
     */
    private Runnable nextTipTimer = new Runnable() {
        @Override
        public void run() {
            if (nextTipTv == null || nextTipHideAnim == null) return;
            nextTipTv.clearAnimation();
            nextTipHideAnim.cancel();
            nextTipTv.startAnimation(nextTipHideAnim);
        }
    };

    private void setBottomBarVisible(boolean visible) {
        // Only the land bar is handled; in portrait this does nothing, and showing is refused
        // while the 4G prompt is up.
        if (!portrait) {
            if (visible) {
                if (!in4G) {
                    setViewVisible(landBottomBar);
                }
            } else {
                setViewGone(landBottomBar);
            }
        }
    }

    private void animateNextTip(boolean show) {
        if (nextTipTv == null || nextTipShowAnim == null || nextTipHideAnim == null) {
            return;
        }
        nextTipTv.clearAnimation();
        // The tip must be visible before its show animation starts. Hiding leaves it visible until
        // nextTipHideAnim ends and onAnimationEnd sets it gone.
        if (show) {
            nextTipShowAnim.cancel();
            nextTipTv.setVisibility(VISIBLE);
            nextTipTv.startAnimation(nextTipShowAnim);
        } else {
            nextTipHideAnim.cancel();
            nextTipTv.startAnimation(nextTipHideAnim);
        }
    }

    private void animateLandBottomBar() {
        if (landBottomBar == null || portraitHideAnim == null
                || portraitShowAnim == null || titleView == null) return;
        landBottomBar.clearAnimation();
        // A visible bar is slid out. A hidden bar is shown only when the title is also hidden, so
        // the bar and the title, toggled by animateTitleBar right after, stay in step.
        if (landBottomBar.getVisibility() == VISIBLE) {
            portraitHideAnim.cancel();
            landBottomBar.startAnimation(portraitHideAnim);
        } else if (titleView.getVisibility() != VISIBLE) {
            portraitShowAnim.cancel();
            setBottomBarVisible(true);
            landBottomBar.startAnimation(portraitShowAnim);
        }
    }

    private void animateTitleBar() {
        if (titleView == null || titleHideAnim == null || titleShowAnim == null) return;
        titleView.clearAnimation();
        // Toggles the title. Showing only sets it visible in landscape, but the slide-in animation
        // starts in both orientations.
        if (titleView.getVisibility() == VISIBLE) {
            titleHideAnim.cancel();
            titleView.startAnimation(titleHideAnim);
        } else {
            titleShowAnim.cancel();
            if (!portrait) {
                setViewVisible(titleView);
            }
            titleView.startAnimation(titleShowAnim);
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (fromUser) {
            long current = 0;
            long duration = 0;
            // Video states 1 and 2 take the video duration. Otherwise a playing or paused audio
            // track is used. With neither, both values stay 0 and the labels show 00:00.
            if ((videoState == 1
                    || videoState == 2)) {
                duration = player.getCCVideoDuration();
                if (duration > 0) {
                    // progress is widened to long before multiplying, and the result is clamped to
                    // 0..duration.
                    current = (progress * duration) / 100L;
                    if (current > duration) {
                        current = duration;
                    }
                    if (current < 0) {
                        current = 0;
                    }
                }
            } else if (BBMusicHelper.getBBState() == BBState.Playing ||
                    BBMusicHelper.getBBState() == BBState.Paused) {
                duration = BBMusicHelper.getBBDuration();
                if (duration > 0) {
                    current = (progress * duration) / 100L;
                    if (current > duration) {
                        current = duration;
                    }
                    if (current < 0) {
                        current = 0;
                    }
                }
            }
            updateProgressUi(current, duration);
        }
    }

    /**
     * Same percent-to-milliseconds conversion as onProgressChanged, but it actually seeks. The
     * video takes priority in states 1 and 2, and the audio seek takes an int.
     */
    private void seekToProgress(int targetProgress) {
        long current = 0;
        if (videoState == 1
                || videoState == 2) {
            long duration = player.getCCVideoDuration();
            if (duration > 0) {
                current = (targetProgress * duration) / 100L;
                if (current > duration) {
                    current = duration;
                }
                if (current < 0) {
                    current = 0;
                }
                player.seekCCTo(current);
            }
        } else {
            if (BBMusicHelper.getBBState() == BBState.Playing ||
                    BBMusicHelper.getBBState() == BBState.Paused) {
                long duration = BBMusicHelper.getBBDuration();
                if (duration > 0) {
                    current = (targetProgress * duration) / 100L;
                    if (current > duration) {
                        current = duration;
                    }
                    if (current < 0) {
                        current = 0;
                    }
                    BBMusicHelper.seekBBTo((int) current);
                }
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Each bar gets its own pressed thumb; onStopTrackingTouch puts back one shared drawable
        // on whichever bar was dragged.
        if (seekBar == portraitSeekBar) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.ic_cc_video_seek_bar_thumb_portrait));
        } else if (seekBar == this.seekBar) {
            seekBar.setThumb(getResources().getDrawable(R.drawable.ic_cc_video_seek_bar_thumb_land));
        }
        isTrackingTouch = true;
        // Hide timers and the progress loop are halted so the bars stay up and the thumb is not
        // moved under the finger.
        cancelAnimations();
        mHandler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        seekBar.setThumb(getResources().getDrawable(R.drawable.ic_course_audio_play_seekbar_thumb));
        if (isTrackingTouch) {
            // The dropped position is sought and saved, then kept in pendingProgress so the next
            // refresh shows it even if the player has not caught up.
            int target = seekBar.getProgress();
            seekToProgress(target);
            saveChapterProgress();
            isTrackingTouch = false;
            pendingProgress = target;
        }
        // The progress loop restarts after 800ms unless the video state is 4; after a seek in that
        // state the loop stays off.
        if (videoState != 4) {
            mHandler.postDelayed(progressUpdater, 800);
        }
        // The 5 second hide countdowns restart only now that the drag is over.
        setBottomBarAutoHide();
        if (!portrait) {
            delayHideTitleView();
        }
    }

    public void stopProgressChecker() {
        mHandler.removeCallbacks(progressUpdater);
    }

    /**
     * Same 800ms delayed start as after a drag, and likewise skipped in state 4. It does not
     * remove an earlier post first.
     */
    public void startProgressChecker() {
        if (videoState != 4) {
            mHandler.postDelayed(progressUpdater, 800);
        }
    }

    /**
     * text is a string resource id. A value of 0 or less leaves desTv as it was, which is how
     * loadChapter shows the error for a null chapter.
     */
    public void showErrorMode(int text) {
        if (changeBtn != null) {
            // The refresh text makes the next changeBtn click call requestAgain.
            changeBtn.setText(R.string.str_cc_player_refresh);
        }
        setViewVisible(changeBtn);
        if (text > 0) {
            if (desTv != null) {
                desTv.setText(text);
            }
            setViewVisible(desTv);
        }
        setViewVisible(maskBg);
        displayLoading(false);
        errorMode = true;
    }

    public void hideErrorMode() {
        setViewGone(changeBtn);
        setViewGone(desTv);
        setViewGone(maskBg);
        errorMode = false;
    }

    public void showReplayView() {
        // A visible replayTv stops displayLoading(true) from covering it with the spinner.
        setViewVisible(maskBg);
        setViewVisible(replayTv);
    }

    public void initPlayer(ParentingCourseChapter chapter) {
        // loadChapter fills the chapter fields first; the player is only initialised when the
        // chapter is non-null and its decoded URL is non-empty.
        loadChapter(chapter);
        if (chapter != null && !TextUtils.isEmpty(videoUrl)) {
            displayLoading(true);
            player.initPlayer(videoUrl);
            // The stored chapter progress is applied right after initPlayer, and only when it is
            // positive.
            int progress = BTEngine.singleton().getParentAstMgr().getCurrentChapterProgress(courseId, chapterId);
            if (progress > 0) {
                player.seekCCTo(progress);
            }

            // Only the seek bar of the current orientation has its buffer indicator cleared.
            if (portrait) {
                portraitSeekBar.setSecondaryProgress(0);
            } else {
                seekBar.setSecondaryProgress(0);
            }
        }
    }

    public void loadChapter(ParentingCourseChapter chapter) {
        // A null chapter shows the error overlay and leaves the previous chapter's ids, URL and
        // size in place.
        displayLoading(false);
        boolean resume = AppUtils.isAppResume(getContext());
        if (chapter == null) {
            showErrorMode(0);
            return;
        }

        // The outgoing chapter's progress is saved before courseId and chapterId are overwritten
        // below; the order matters. It only happens when AppUtils reports the app as resumed.
        if (resume) {
            saveProgressIfNeeded();
        }

        // Null boxed values become 0. A chapter with id 0 is then never saved, because
        // saveChapterProgress requires positive ids.
        videoSize = chapter.getVideoSize() == null ? 0 : chapter.getVideoSize();
        courseId = chapter.getCourseId() == null ? 0 : chapter.getCourseId();
        chapterId = chapter.getChapterId() == null ? 0 : chapter.getChapterId();
        duration = chapter.getDuration() == null ? 0 : chapter.getDuration();
        // The media URL is passed through PwdMaker.decode before any player uses it.
        videoUrl = PwdMaker.decode(chapter.getMediaUrl());
        String name = chapter.getName();
        if (!TextUtils.isEmpty(name)) {
            titleTv.setText(name);
        } else {
            titleTv.setText("");
        }
        setViewGone(maskBg);
        setViewGone(contentTv);
        setViewGone(desTv);
        setViewGone(changeBtn);
        // Re-applies the overlay rules, which may show the audio-playing message for the new
        // chapter.
        updatePlayerState();
    }

    private void saveProgressIfNeeded() {
        // In state 4 there is no video position to save.
        if (videoState != 4) {
            saveChapterProgress();
        }
    }

    private void setBottomBarAutoHide() {
        // Only the landscape bar hides on a timer; the portrait bar stays.
        if (!portrait) {
            delayHideLandBar();
        }
    }

    private void delayHideLandBar() {
        if (landBottomBar == null) return;
        // Removing before posting restarts the 5 second countdown. A hidden bar schedules nothing.
        if (landBottomBar.getVisibility() == VISIBLE) {
            mHandler.removeCallbacks(landBarTimer);
            mHandler.postDelayed(landBarTimer, 5000);
        }
    }

    private void delayHideTitleView() {
        if (titleView == null) return;
        if (titleView.getVisibility() == VISIBLE) {
            mHandler.removeCallbacks(titleBarTimer);
            mHandler.postDelayed(titleBarTimer, 5000);
        }
    }

    private void delayHideNextTip() {
        if (nextTipTv == null) return;
        // Same restart pattern with a 4 second delay for the next-chapter tip.
        if (nextTipTv.getVisibility() == VISIBLE) {
            mHandler.removeCallbacks(nextTipTimer);
            mHandler.postDelayed(nextTipTimer, 4000);
        }
    }

    /**
     * Hides a visible tip now by posting nextTipTimer with no delay, so it still slides out.
     */
    public void hideNextTip() {
        if (nextTipTv == null) return;
        if (nextTipTv.getVisibility() == VISIBLE) {
            mHandler.removeCallbacks(nextTipTimer);
            mHandler.post(nextTipTimer);
        }
    }

    public void updatePlayerState() {
        // Video states 1 and 2 clear every overlay, including replay, error and 4G.
        if (videoState == 2 || videoState == 1) {
            setViewGone(replayTv);
            setViewGone(this.maskBg);
            setViewGone(contentTv);
            setViewGone(desTv);
            setViewGone(changeBtn);
        } else {
            if (BBMusicHelper.getBBState() == BBState.Playing
                    || BBMusicHelper.getBBState() == BBState.Paused) {
                // When the audio is playing or paused on this very chapter and a video URL exists,
                // the mask offers to switch to video, and onClick's third changeBtn branch handles
                // that.
                if (!TextUtils.isEmpty(videoUrl)) {
                    if (BBMusicHelper.getBBMusicId() == chapterId
                            && BBMusicHelper.getBBSetId() == courseId) {
                        desTv.setText(R.string.str_cc_player_audio_playing);
                        changeBtn.setText(R.string.str_cc_player_change_to_video);
                        setViewVisible(desTv);
                        setViewVisible(changeBtn);
                        setViewVisible(this.maskBg);
                    } else {
                        setViewGone(desTv);
                        setViewGone(changeBtn);
                        setViewGone(this.maskBg);
                    }
                } else {
                    setViewGone(desTv);
                    setViewGone(changeBtn);
                    setViewGone(this.maskBg);
                }
            } else if (!in4G && !errorMode) {
                setViewGone(desTv);
                setViewGone(changeBtn);
                setViewGone(this.maskBg);
            }
        }
    }

    public boolean isPortrait() {
        return portrait;
    }

    public boolean isIn4GMode() {
        return in4G;
    }

    public boolean isVideoPlaying() {
        return player != null && player.isCCVideoPlaying();
    }

    public long getCourseId() {
        return courseId;
    }

    public long getChapterId() {
        return chapterId;
    }

    public long getCurrentPosition() {
        return player != null ? player.getCCVideoCurrentPosition() : 0;
    }

    public long getDuration() {
        return player != null ? player.getCCVideoDuration() : 0;
    }

    public void pause() {
        if (player != null) {
            player.pauseCC();
        }
        // Progress is saved after pausing, from the player's current position.
        saveChapterProgress();
    }

    public void resume() {
        if (player != null) {
            player.resumeCC();
        }
    }

    public void saveChapterProgress() {
        // Progress uses the chapter's declared duration when positive, otherwise the player's. For
        // example, a chapter with no duration whose player reports 300000 stores 300000 in
        // duration until the next loadChapter.
        long position = 0;
        long total = 0;
        if (player != null) {
            position = player.getCCVideoCurrentPosition();
            total = player.getCCVideoDuration();
        }
        if (this.duration <= 0) {
            this.duration = (int) total;
        }
        // Nothing is written for position 0 or for zero ids, so a chapter that never started keeps
        // its earlier stored progress.
        if (this.duration > 0 && position > 0 && courseId > 0 && chapterId > 0) {
            BBProgressMgr.update(courseId, chapterId, this.duration, (int) position);
        }
    }

    private void reloadAndSeek() {
        // Used by the continue-play branch when the video state is not 1. It repeats initPlayer's
        // load and seek without loadChapter.
        if (!TextUtils.isEmpty(videoUrl)) {
            displayLoading(true);
            player.initPlayer(videoUrl);
            int progress = BTEngine.singleton().getParentAstMgr().getCurrentChapterProgress(courseId, chapterId);
            if (progress > 0) {
                player.seekCCTo(progress);
            }
        }
    }

    public void play() {
        if (player != null) {
            player.playCC();
        }
    }

    public void seekTo(long progress) {
        if (player != null) {
            player.seekCCTo(progress);
        }
    }

    public void stop() {
        // In state 4 the player is not stopped again.
        if (videoState != 4) {
            if (player != null) {
                player.stopCC();
            }
        }
    }

    public void release() {
        // Progress is saved first, while the player can still report its position. Clearing
        // callback before stopCC means later state changes no longer reach the outer callback.
        saveChapterProgress();
        callback = null;
        if (player != null) {
            player.stopCC();
            player.releaseCC();
            player.setCallback(null);
        }
        mHandler.removeCallbacks(progressUpdater);
    }

    /**
     * Rewinds to 0 and pauses; no progress is saved.
     */
    public void backTo0() {
        if (player != null) {
            player.seekCCTo(0);
            player.pauseCC();
        }
    }

    /**
     * Refreshes the bars from a position supplied by the caller, timed against the audio duration.
     * With no active audio the total is 0, so the bar stays and the tip stays off.
     */
    public void updateUI(long position) {
        if (isTrackingTouch) return;
        long total = 0;
        if (BBMusicHelper.getBBState() == BBState.Playing ||
                BBMusicHelper.getBBState() == BBState.Paused) {
            total = BBMusicHelper.getBBDuration();
        }
        long timeLeft = total - position;
        // The tip shows in landscape when more than 5 and at most 10 seconds remain. For example,
        // a 180000ms track at 172000ms leaves 8000ms. Leaving that window resets nextTipShown so a
        // later track can show it again.
        if (canShowNextTip() && !portrait && timeLeft > 5 * 1000 && timeLeft <= 10 * 1000) {
            if (!nextTipShown) {
                if (nextTipTv != null && nextTipTv.getVisibility() != VISIBLE &&
                        BBMusicHelper.getBBState() == BBState.Playing) {
                    animateNextTip(true);
                    nextTipShown = true;
                }
            }
        } else {
            nextTipShown = false;
        }
        updateProgressUi(position, total);
    }

    private void updateProgressUi(long position, long duration) {
        // The percent is 100 * position / duration. For example, 30000 of 120000ms gives 25. The
        // bars are skipped when duration is 0 to avoid dividing by zero.
        if (portrait) {
            if (portraitSeekBar != null && duration > 0) {
                portraitSeekBar.setSecondaryProgress(0);
                portraitSeekBar.setProgress((int) (100 * position / duration));
            }
            String current = getDurationString(position);
            String all = getDurationString(duration);
            if (currentDurationTv != null) {
                if (!TextUtils.isEmpty(current)) {
                    currentDurationTv.setText(current);
                } else {
                    currentDurationTv.setText("");
                }
            }
            if (allDurationTv != null) {
                if (!TextUtils.isEmpty(all)) {
                    allDurationTv.setText(all);
                } else {
                    allDurationTv.setText("");
                }
            }
        } else {
            if (seekBar != null && duration > 0) {
                seekBar.setSecondaryProgress(0);
                seekBar.setProgress((int) (100 * position / duration));
            }
            String current = getDurationString(position);
            String all = getDurationString(duration);
            // The landscape label combines both times in one format string and is left unchanged
            // if either string is empty, as for negative values.
            if (durationTv != null && !TextUtils.isEmpty(current) && !TextUtils.isEmpty(all)) {
                durationTv.setText(getResources().getString(R.string.str_cc_video_duration_format, current, all));
            }
        }
    }

    public void updatePlayBtn(boolean playing) {
        if (playBtn != null) {
            playBtn.setImageResource(playing ? R.drawable.ic_cc_video_player_pause : R.drawable.ic_cc_video_player_play);
        }
    }

    @Override
    public void callback(int state) {
        if (state == 2) {
            mHandler.removeCallbacks(progressUpdater);
            mHandler.post(progressUpdater);
            updatePlayBtn(true);
            setVideoState(state);
            updatePlayerState();
            loading = false;
        } else if (state == 0) {
            // Code 0 only hides the spinner and clears loading, without changing videoState.
            displayLoading(false);
            loading = false;
        } else if (state == 1) {
            // The play button is reset only when the audio is not playing, since a playing audio
            // track still owns the pause icon.
            if (BBMusicHelper.getBBState() != BBState.Playing) {
                updatePlayBtn(false);
            }
            setVideoState(state);
            loading = false;
        } else if (state == 3) {
            setVideoState(state);
            // Code 3 saves progress from the player's current position.
            saveChapterProgress();
        } else if (state == 4) {
            mHandler.removeCallbacks(progressUpdater);
            if (BBMusicHelper.getBBState() != BBState.Playing) {
                updatePlayBtn(false);
            }
            setVideoState(state);
            // Code 4 stops the loop, records this chapter as last played, and logs the final
            // position sampled by notifyProgress.
            BTEngine.singleton().getSpMgr().setLastPlayedChapter(courseId, chapterId);

            if (callback != null) {
                callback.addPlayerLog(lastPosition, chapterId);
            }
        } else if (state == 5) {
            // Code 5 shows the video error message, stops the loop and saves progress.
            showErrorMode(R.string.str_cc_player_video_error);
            mHandler.removeCallbacks(progressUpdater);
            setVideoState(state);
            saveChapterProgress();
        } else if (state == 7) {
            // Code 7 shows the spinner and sets loading, which silences notifyProgress until a
            // later 0, 1 or 2.
            displayLoading(true);
            loading = true;
        }
    }

    private void setVideoState(int state) {
        // Every state change goes through here so the callback always sees the new value.
        videoState = state;
        if (callback != null) {
            callback.onVideoStateChanged(videoState);
        }
    }

    private void notifyProgress() {
        if (loading) return;
        int percent = 0;
        long total = 0;
        long position = 0;
        // Outside states 1 and 2 the callback still gets a report, with position, total and
        // percent all 0.
        if (videoState == 2 ||
                videoState == 1) {
            percent = player.getCCBufferPercentage();
            position = getCurrentPosition();
            total = getDuration();
            lastPosition = position;
        }
        if (total >= 0 && callback != null) {
            callback.onPlayerProgress(position, total, percent);
        }
    }

    private void updateLandProgress() {
        // With both the audio stopped and the video state at 4 there is nothing to show.
        if (BBMusicHelper.getBBState() == BBState.Stopped
                && videoState == 4) {
            return;
        }
        long current = 0;
        long duration = 0;
        // In state 4 the audio supplies the times, and with the audio stopped the video does. If
        // both are active, the values stay 0, the bar is left alone and the labels read 00:00.
        if (videoState == 4) {
            duration = BBMusicHelper.getBBDuration();
            current = BBMusicHelper.getBBCurrentPosition();
        } else if (BBMusicHelper.getBBState() == BBState.Stopped) {
            duration = player.getCCVideoDuration();
            current = player.getCCVideoCurrentPosition();
        }

        if (seekBar != null && duration > 0) {
            int target = (int) (current * 100 / duration);
            // A pending drag position wins once over the computed one, then is cleared.
            if (pendingProgress >= 0) {
                target = pendingProgress;
                pendingProgress = -1;
            }
            seekBar.setProgress(target);
        }
        if (videoState == 2 || videoState == 1) {
            // The buffer percentage shows as secondary progress only while the video state is 1 or
            // 2.
            int percent = player.getCCBufferPercentage();
            if (seekBar != null && percent >= 0) {
                seekBar.setSecondaryProgress(percent);
            }
        }
        String currentTimeStr = getDurationString(current);
        String duraStr = getDurationString(duration);
        if (durationTv != null && !TextUtils.isEmpty(currentTimeStr) && !TextUtils.isEmpty(duraStr)) {
            durationTv.setText(getResources().getString(R.string.str_cc_video_duration_format, currentTimeStr, duraStr));
        }

        long timeLeft = duration - current;
        // Same 5 to 10 second window as updateUI, timed against the video. The tip animates only
        // in state 2, but nextTipShown is set either way, so a late change to state 2 in the
        // window does not show it.
        if (canShowNextTip() && !portrait && timeLeft > 5 * 1000 && timeLeft <= 10 * 1000) {
            if (!nextTipShown) {
                if (nextTipTv != null && nextTipTv.getVisibility() != VISIBLE && videoState == 2) {
                    animateNextTip(true);
                }
            }
            nextTipShown = true;
        } else {
            nextTipShown = false;
        }
    }

    private void updatePortraitProgress() {
        // Portrait version of updateLandProgress with separate time labels and no next-chapter
        // tip; the same source rules and pendingProgress use apply.
        if (BBMusicHelper.getBBState() == BBState.Stopped
                && videoState == 4) {
            return;
        }
        long current = 0;
        long duration = 0;
        if (videoState == 4) {
            duration = BBMusicHelper.getBBDuration();
            current = BBMusicHelper.getBBCurrentPosition();
        } else if (BBMusicHelper.getBBState() == BBState.Stopped) {
            duration = player.getCCVideoDuration();
            current = player.getCCVideoCurrentPosition();
        }

        if (portraitSeekBar != null && duration > 0) {
            int target = (int) (current * 100 / duration);
            if (pendingProgress >= 0) {
                target = pendingProgress;
                pendingProgress = -1;
            }
            portraitSeekBar.setProgress(target);
        }
        if (videoState == 2 || videoState == 1) {
            int percent = player.getCCBufferPercentage();
            if (portraitSeekBar != null && percent >= 0) {
                portraitSeekBar.setSecondaryProgress(percent);
            }
        }
        String currentTimeStr = getDurationString(current);
        String duraStr = getDurationString(duration);
        if (currentDurationTv != null) {
            if (!TextUtils.isEmpty(currentTimeStr)) {
                currentDurationTv.setText(currentTimeStr);
            } else {
                currentDurationTv.setText("");
            }
        }
        if (allDurationTv != null) {
            if (!TextUtils.isEmpty(duraStr)) {
                allDurationTv.setText(duraStr);
            } else {
                allDurationTv.setText("");
            }
        }
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            // A drag in progress ends the loop rather than skipping one tick; onStopTrackingTouch
            // or startProgressChecker must post it again.
            if (isTrackingTouch) {
                mHandler.removeCallbacks(progressUpdater);
                return;
            }
            if (portrait) {
                updatePortraitProgress();
            } else {
                updateLandProgress();
            }
            // Each tick refreshes the bars, reports to the callback and reposts itself 500ms
            // later. State 4, state 5, release and stopProgressChecker remove it.
            notifyProgress();
            mHandler.postDelayed(progressUpdater, 500);
        }
    };

    /**
     * Formats milliseconds as mm:ss, or hh:mm:ss from one hour up. For example, 65000 gives 01:05
     * and 3725000 gives 01:02:05. Negative input gives an empty string.
     */
    public static String getDurationString(long milSeconds) {
        String progressDur = "";
        if (milSeconds >= 0) {
            long seconds = milSeconds / 1000;
            long hours = seconds / 3600;
            long minutes = seconds % 3600 / 60;
            long secs = seconds % 60;
            if (hours > 0) {
                progressDur = String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutes, secs);
            } else {
                progressDur = String.format(Locale.getDefault(), "%02d:%02d", minutes, secs);
            }
        }
        return progressDur;
    }

    public long getPlayerNeedSize() {
        long size = 0;
        if (player != null) {
            long duration = player.getCCVideoDuration();
            long position = player.getCCVideoCurrentPosition();
            if (duration > 0) {
                // The remaining megabytes scale videoSize by the unplayed share, truncated. For
                // example, 104857600 bytes at 150000 of 600000ms gives 450000 * 104857600 / 600000
                // = 78643200 bytes, which is 75.
                size = (duration - position) * videoSize / duration / 1024 / 1024;
            }
        }
        return size;
    }

    public void load4GUI(boolean showTimeLeft) {
        long size = 0;
        // Without showTimeLeft the whole file size is quoted, otherwise only the unplayed part, as
        // in getPlayerNeedSize.
        if (!showTimeLeft) {
            size = videoSize / 1024 / 1024;
        } else {
            long duration = player.getCCVideoDuration();
            long position = player.getCCVideoCurrentPosition();
            if (duration > 0) {
                size = (duration - position) * videoSize / duration / 1024 / 1024;
            }
        }
        // A size that truncates to 0 MB falls back to the message that has no number in it.
        String tip = size > 0 ? getResources().getString(R.string.str_cc_player_wifi_disconnect,
                String.valueOf(size)) : getResources().getString(R.string.str_cc_player_wifi_disconnect1);
        if (contentTv != null) {
            contentTv.setText(tip);
            contentTv.setVisibility(VISIBLE);
        }
        if (changeBtn != null) {
            changeBtn.setText(R.string.str_cc_player_continue_play);
            changeBtn.setVisibility(VISIBLE);
        }
        setViewVisible(this.maskBg);
        if (!portrait) {
            setViewVisible(titleView);
        }
        // Setting in4G makes the continue-play text on changeBtn decisive in onClick and holds the
        // title up in landscape.
        in4G = true;
    }

    public void reset4GUI() {
        // Clears the prompt without touching playback, unlike the continue-play click.
        in4G = false;
        setViewGone(changeBtn);
        setViewGone(contentTv);
        setViewGone(maskBg);
        setViewGone(titleView);
    }

    /**
     * 如果音频没停止，需要判断音频的 id 是不是当前 id
     */
    private boolean canShowNextTip() {
        long audioId = chapterId;
        if (BBMusicHelper.getBBState() != BBState.Stopped) {
            audioId = BBMusicHelper.getBBMusicId();
        }
        // Whether the tip may show is left to the callback; with no callback it never shows.
        boolean canShowNextTip = callback != null && callback.canNextTipShow(audioId);
        return canShowNextTip;
    }

    public void onSaveStateWhenPause() {
        // Only KitCCVideoPlayer takes part; with LolCCVideoPlayer this and onRestoreWhenResume do
        // nothing.
        if (player != null && player instanceof KitCCVideoPlayer) {
            ((KitCCVideoPlayer) player).onSaveStateWhenPause();
        }
    }

    public void onRestoreWhenResume() {
        if (player != null && player instanceof KitCCVideoPlayer) {
            ((KitCCVideoPlayer) player).onRestoreWhenResume();
        }
    }
}
