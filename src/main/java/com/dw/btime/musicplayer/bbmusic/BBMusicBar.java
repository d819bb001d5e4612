/*
 * A bottom mini-player bar that mirrors the shared music player's state. It binds itself to
 * BBMusicHelper as a play-state listener and reacts to onPlay, onPaused, onStopped, onPosition and
 * onSeekToLast by refreshing the title, icon, play/pause button and circular progress.
 * updateMusicPlayBar is the central refresh: it switches between the Chapter layout (cover image,
 * subtitle, ring progress) and the other layout (animated play flag, next button), and slides the
 * middle text block aside to reveal a close button while paused. Three message-looper receivers,
 * registered at construction and again on reattach, toggle a loading spinner or hide the whole
 * bar. Clicks call BBMusicHelper commands and log an analytics event with the current item's track
 * info.
 */
package com.dw.btime.musicplayer.bbmusic;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Message;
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
import android.widget.TextView;

import com.dw.btime.AliAnalytics;
import com.dw.btime.BaseActivity;
import com.dw.btime.CommonUI;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.BTMessageLooper;
import com.dw.btime.core.OutOfMemoryException;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.module.uiframe.ActivityStack;
import com.dw.btime.util.BTBitmapUtils;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.util.ScreenUtils;

import java.util.HashMap;

public class BBMusicBar extends RelativeLayout implements OnBBMusicPlayStateListener {
    /**
     * Shared duration in milliseconds for the bar's slide and fade, the close-button margin
     * animation and the progress-ring fill animation.
     */
    private final int animDuration = 250;
    // left margins of the middle layout, in dp
    private final int chapterLeftMargin = 7;
    /**
     * listenLeftMargin is the resting margin for non-Chapter sources, and chapterLeftMargin is the
     * resting margin for Chapter. shownLeftMargin is the wider margin that leaves room for the
     * close button. Each is passed through ScreenUtils.dp2px before it is compared with or written
     * to the layout params, so all comparisons happen in pixels.
     */
    private final int listenLeftMargin = 13;
    private final int shownLeftMargin = 40;
    private Context context;

    private ImageView closeView;
    private ImageView playFlagView;
    private ImageView nextView;
    private ImageView playView;
    private TextView titleView;
    private TextView contentView;
    private ImageView maskView;
    private View playBar;
    private ProgressBar circleProgress;
    private View upArrowView;
    private ProgressBar loadingProgress;
    /**
     * Frame animation shown in playFlagView for non-Chapter items. It runs only while the state is
     * Playing and is stopped on every other refresh.
     */
    private AnimationDrawable flagAnimation;
    /**
     * Kept as fields so the same listener instances can be unregistered in onDetachedFromWindow
     * and registered again in onAttachedToWindow.
     */
    private BTMessageLooper.OnMessageListener showLoadingReceiver;
    private BTMessageLooper.OnMessageListener hideLoadingReceiver;
    private BTMessageLooper.OnMessageListener hideReceiver;
    private LinearLayout middleLayout;
    /**
     * Target passed to ObjectAnimator.ofInt with the property name "leftMargin", so the
     * close-button animations can change middleLayout's left margin over time.
     */
    private ViewWrapper middleWrapper;
    /**
     * True from the start of the hide animation until it ends. While it is set, hideMusicPlayBar
     * returns early, so a second hide request does not restart the slide.
     */
    private boolean hideAnimating = false;
    /**
     * Set in onDetachedFromWindow so that onAttachedToWindow re-binds and re-registers only after
     * a real detach. The first attach relies on the registration done in the constructor and the
     * binding done in onFinishInflate.
     */
    private boolean detached = false;

    private View.OnClickListener clickListener;
    /**
     * The cover string that coverFile was last built from. loadCover compares the item's cover
     * against it and builds a new FileItem only when the cover changes.
     */
    private String coverUrl;
    private FileItem coverFile;

    /**
     * Each constructor keeps the context, which is later compared with ActivityStack's top
     * activity to decide whether to animate, and registers the looper receivers straight away.
     */
    public BBMusicBar(Context context) {
        super(context);
        this.context = context;
        registerReceivers();
    }

    public BBMusicBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        registerReceivers();
    }

    public BBMusicBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        registerReceivers();
    }

    /**
     * Subscribes to three message names on the engine's looper. chapter_show_loading and
     * chapter_hide_loading swap the play button with the spinner. bb_music_bar_hide sets the whole
     * bar to GONE directly, without the slide-out animation.
     */
    private void registerReceivers() {
        showLoadingReceiver = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                showLoading();
            }
        };
        BTEngine.singleton().getMessageLooper().registerReceiver("chapter_show_loading", showLoadingReceiver);

        hideLoadingReceiver = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                hideLoading();
            }
        };
        BTEngine.singleton().getMessageLooper().registerReceiver("chapter_hide_loading", hideLoadingReceiver);

        hideReceiver = new BTMessageLooper.OnMessageListener() {
            @Override
            public void onMessage(Message msg) {
                BTViewUtils.setViewGone(BBMusicBar.this);
            }
        };
        BTEngine.singleton().getMessageLooper().registerReceiver("bb_music_bar_hide", hideReceiver);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        BBMusicHelper.bindHelper(this);
        closeView = (ImageView) findViewById(R.id.close_iv);
        playFlagView = (ImageView) findViewById(R.id.play_flag);
        nextView = (ImageView) findViewById(R.id.next_iv);
        playView = (ImageView) findViewById(R.id.play_iv);
        titleView = (TextView) findViewById(R.id.title_tv);
        contentView = (TextView) findViewById(R.id.content_tv);
        maskView = (ImageView) findViewById(R.id.mask_iv);
        playBar = findViewById(R.id.playbar_rl);
        circleProgress = (ProgressBar) findViewById(R.id.circle_pb);
        upArrowView = findViewById(R.id.up_arrow_iv);
        loadingProgress = (ProgressBar) findViewById(R.id.loading_pb);
        middleLayout = (LinearLayout) findViewById(R.id.middle_ll);
        middleWrapper = new ViewWrapper(middleLayout);
        // The result of getDrawable is cast to AnimationDrawable, so this resource must be an
        // animation-list.
        flagAnimation = (AnimationDrawable) context.getResources().getDrawable(R.drawable.parenting_music_play_flag_v2);

        // The listener is created only while the field is null, so every view set up below
        // receives the same instance.
        if (clickListener == null) {
            clickListener = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The current item is read at click time, so the logged track info belongs to
                    // whatever was playing when the user tapped.
                    BBMusicItem bbMusicItem = BBMusicHelper.getBBCurMusicItem();
                    // The bar body is matched by reference before the id switch. Tapping anywhere
                    // on it opens the full playing screen and logs Click.
                    if (view == playBar) {
                        BBMusicHelper.toPlayingActivity(context);
                        if (bbMusicItem != null) {
                            logEvent("Click", bbMusicItem.getExtValue("key_log_track_info"), null);
                        }
                        return;
                    }
                    switch (view.getId()) {
                        case R.id.close_iv:
                            // Close animates the bar out and then stops playback. The Cancel event
                            // uses the item captured before the stop.
                            hideMusicPlayBar();
                            BBMusicHelper.bbStop();
                            if (bbMusicItem != null) {
                                logEvent("Cancel", bbMusicItem.getExtValue("key_log_track_info"), null);
                            }
                            break;
                        case R.id.play_iv:
                            // Any state other than Playing, including Paused or stopped, leads to
                            // bbPlay. The same event name is logged for both play and pause.
                            if (BBMusicHelper.getBBState() == BBState.Playing) {
                                BBMusicHelper.bbPause();
                            } else {
                                BBMusicHelper.bbPlay();
                            }
                            if (bbMusicItem != null) {
                                logEvent("Manual_Play_Audio", bbMusicItem.getExtValue("key_log_track_info"), null);
                            }
                            break;
                        case R.id.next_iv:
                            // Skipping to the next track needs a network connection. Without one,
                            // an error toast is shown, nothing is skipped and no event is logged.
                            if (!BTNetWorkUtils.networkIsAvailable(context)) {
                                CommonUI.showError(context, getResources().getString(R.string.err_network));
                                return;
                            }
                            BBMusicHelper.bbNext();
                            if (bbMusicItem != null) {
                                logEvent("Next_Audio", bbMusicItem.getExtValue("key_log_track_info"), null);
                            }
                            break;
                        default:
                            break;
                    }
                }
            };
        }
        closeView.setOnClickListener(clickListener);
        nextView.setOnClickListener(clickListener);
        // Only the play button is wrapped by BTViewUtils.createInternalClickListener. The close,
        // next and bar views use the shared listener directly.
        playView.setOnClickListener(BTViewUtils.createInternalClickListener(clickListener));
        playBar.setOnClickListener(clickListener);
    }

    @Override
    public void onPrepare() {
    }

    @Override
    public void onPlay(BBMusicItem current) {
        if (ActivityStack.getTopActivity() == context) {
            showMusicPlayBar();
        }
        updateMusicPlayBar();
    }

    @Override
    public void onStopped() {
        updateMusicPlayBar();
        if (circleProgress != null) {
            circleProgress.setProgress(0);
        }
    }

    @Override
    public void onPaused() {
        updateMusicPlayBar();
    }

    /**
     * Swaps the play button for the spinner, then empties the ring and hides it with INVISIBLE so
     * it keeps its layout space. hideLoading restores only the play button; the ring comes back
     * through applySourceLayout or onSeekToLast.
     */
    private void showLoading() {
        BTViewUtils.setViewGone(playView);
        BTViewUtils.setViewVisible(loadingProgress);
        if (circleProgress != null) {
            circleProgress.setProgress(0);
        }
        BTViewUtils.setViewInVisible(circleProgress);
    }

    private void hideLoading() {
        BTViewUtils.setViewGone(loadingProgress);
        BTViewUtils.setViewVisible(playView);
    }

    /**
     * Uses the top activity's page name as the analytics page. If the top activity cannot be cast
     * to BaseActivity, the exception is printed and the page name stays null.
     */
    private void logEvent(String event, String actionInfo, HashMap<String, String> attrs) {
        BaseActivity activity = null;
        try {
            activity = (BaseActivity) ActivityStack.getTopActivity();
        } catch (Exception e) {
            e.printStackTrace();
        }
        String pageName = activity != null ? activity.getPageName() : null;
        AliAnalytics.logParentingV3(pageName, event, actionInfo, attrs);
    }

    /**
     * Returns without changes while there is no current item. Otherwise it applies the source
     * layout and stops the flag animation, then fills in the text. Chapter items get the title,
     * set name and a cover; other items get the title and the flag animation, restarted only when
     * Playing. An empty name leaves the previous text shown.
     */
    public void updateMusicPlayBar() {
        BBMusicItem musicItem = BBMusicHelper.getBBCurMusicItem();
        if (musicItem == null) {
            return;
        }

        if (musicItem.bbSource != null) {
            applySourceLayout(musicItem);
            if (flagAnimation != null) {
                flagAnimation.stop();
            }

            if (musicItem.bbSource == BBSource.Chapter) {
                if (!TextUtils.isEmpty(musicItem.musicName) && titleView != null) {
                    titleView.setText(musicItem.musicName);
                }
                if (!TextUtils.isEmpty(musicItem.setName) && contentView != null) {
                    contentView.setText(musicItem.setName);
                }

                // The cover is loaded into playFlagView, the same view that shows the flag
                // animation for other sources.
                loadCover(musicItem);

            } else {
                if (!TextUtils.isEmpty(musicItem.musicName) && titleView != null) {
                    titleView.setText(musicItem.musicName);
                }
                if (playFlagView != null) {
                    playFlagView.setImageDrawable(flagAnimation);
                }
                if (flagAnimation != null) {
                    if (BBMusicHelper.getBBState() == BBState.Playing) {
                        flagAnimation.start();
                    } else {
                        flagAnimation.stop();
                    }
                }
            }
        }

        // The play/pause icon is updated even when bbSource is null. Pause is shown only while
        // Playing; every other state shows play.
        if (playView != null) {
            if (BBMusicHelper.getBBState() == BBState.Playing) {
                playView.setImageResource(R.drawable.ic_music_bar_pause);
            } else {
                playView.setImageResource(R.drawable.ic_music_bar_play);
            }
        }
    }

    /**
     * Sets view visibility and resizes playFlagView according to the source. Chapter shows the
     * subtitle, mask, ring and up arrow, hides next, and uses the course icon size. Other sources
     * hide those views, show next, clear any spinner, and use the listen icon size.
     */
    private void applySourceLayout(BBMusicItem musicItem) {
        if (musicItem == null) {
            return;
        }
        if (musicItem.bbSource != null) {
            if (musicItem.bbSource == BBSource.Chapter) {
                BTViewUtils.setViewVisible(contentView);
                BTViewUtils.setViewGone(nextView);
                BTViewUtils.setViewVisible(maskView);
                BTViewUtils.setViewVisible(circleProgress);
                BTViewUtils.setViewVisible(upArrowView);

                if (playFlagView != null) {
                    ViewGroup.LayoutParams params = playFlagView.getLayoutParams();
                    if (params != null) {
                        params.width = getResources().getDimensionPixelSize(R.dimen.parenting_musicbar_course_icon_width);
                        params.height = getResources().getDimensionPixelSize(R.dimen.parenting_musicbar_course_icon_height);
                        playFlagView.setLayoutParams(params);
                    }
                }
            } else {
                hideLoading();
                BTViewUtils.setViewGone(maskView);
                BTViewUtils.setViewGone(contentView);
                BTViewUtils.setViewVisible(nextView);
                BTViewUtils.setViewInVisible(circleProgress);
                BTViewUtils.setViewGone(upArrowView);

                if (playFlagView != null) {
                    ViewGroup.LayoutParams params = playFlagView.getLayoutParams();
                    if (params != null) {
                        params.width = getResources().getDimensionPixelSize(R.dimen.parenting_musicbar_listen_icon_width);
                        params.height = getResources().getDimensionPixelSize(R.dimen.parenting_musicbar_listen_icon_height);
                        playFlagView.setLayoutParams(params);
                    }
                }
            }
            // The close button is revealed only in the Paused state; Playing, stopped and any
            // other state hide it.
            if (BBMusicHelper.getBBState() == BBState.Paused) {
                showCloseButton(musicItem);
            } else {
                hideCloseButton(musicItem);
            }
        }
    }

    /**
     * Rebuilds coverFile only when the cover differs from coverUrl, sizing it to the course icon.
     * A string containing "http" goes into url, anything else into gsonData. An empty cover clears
     * coverUrl and shows the grey fill. Otherwise the loader delivers into coverTarget. For
     * example, the same cover on two refreshes in a row reuses the existing FileItem and simply
     * requests the load again.
     */
    private void loadCover(BBMusicItem musicItem) {
        if (musicItem == null) {
            return;
        }
        if (!TextUtils.isEmpty(musicItem.cover)) {
            if (!TextUtils.equals(musicItem.cover, coverUrl)) {
                coverUrl = musicItem.cover;
                // A nanoTime key gives each newly built FileItem its own distinct key.
                String key = String.valueOf(System.nanoTime());
                coverFile = new FileItem(0, 0, key);
                coverFile.isAvatar = true;
                if (coverUrl.contains("http")) {
                    coverFile.url = coverUrl;
                } else {
                    coverFile.gsonData = coverUrl;
                }
                coverFile.displayWidth = getResources().getDimensionPixelSize(R.dimen.parenting_musicbar_course_icon_width);
                coverFile.displayHeight = getResources().getDimensionPixelSize(R.dimen.parenting_musicbar_course_icon_height);
            }
        }

        if (TextUtils.isEmpty(musicItem.cover)) {
            coverUrl = null;
            setIcon(null);
            return;
        }

        if (coverFile == null) {
            return;
        }

        if (!TextUtils.isEmpty(coverUrl)) {
            BTImageLoader.loadImage(playFlagView, coverFile, coverTarget, 0, true);
        } else {
            setIcon(null);
        }
    }

    @Override
    public void onPosition(int position) {
        if (BBMusicHelper.getBBBBSource() != BBSource.Chapter) return;
        int duration = getDuration();
        if (circleProgress != null && BBMusicHelper.getBBCurMusicItem() != null && duration > 0) {
            long percent = position * 100 / duration;
            if (percent < 99) {
                circleProgress.setProgress((int) percent);
            } else {
                circleProgress.setProgress(100);
            }
        }
    }

    @Override
    public void onSeekToLast(int progress) {
        if (BBMusicHelper.getBBBBSource() == BBSource.Chapter) {
            BTViewUtils.setViewVisible(circleProgress);
        }
        if (progress > 0) {
            setProgressWithAnimation(progress);
        }
    }

    @Override
    public void onRemain(int countdown, long day) {

    }

    /**
     * While Playing or Paused, the player's reported duration is used if it is positive; otherwise
     * the result is 0, not the item's stored duration. In any other state, the item's stored
     * duration is returned, or 0 when there is no item.
     */
    private int getDuration() {
        if (BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused) {
            if (BBMusicHelper.getBBDuration() > 0)
                return BBMusicHelper.getBBDuration();
        } else {
            if (BBMusicHelper.getBBCurMusicItem() != null) {
                return BBMusicHelper.getBBCurMusicItem().duration;
            }
        }
        return 0;
    }

    /**
     * Rounds a loaded bitmap's corners with a 6 dp radius. If rounding runs out of memory, the
     * unrounded bitmap is shown instead. A null bitmap shows a solid light-grey ColorDrawable as
     * the placeholder.
     */
    private void setIcon(Bitmap bitmap) {
        if (playFlagView != null) {
            if (bitmap != null) {
                try {
                    bitmap = BTBitmapUtils.getRoundCornerBitmap(bitmap, ScreenUtils.dp2px(context, 6));
                } catch (OutOfMemoryException e) {
                    e.printStackTrace();
                }
                playFlagView.setImageBitmap(bitmap);
            } else {
                ColorDrawable drawable = new ColorDrawable(0xffEEEEEE);
                playFlagView.setImageDrawable(drawable);
            }
        }
    }

    /**
     * Receives cover load results for playFlagView. Both the placeholder and the error callbacks
     * show the grey fill, and a loaded bitmap goes through setIcon to be rounded.
     */
    ITarget<Bitmap> coverTarget = new ITarget<Bitmap>() {
        @Override
        public void loadResult(Bitmap result, int id) {
            onResult(result, id);
        }

        @Override
        public void loadPlaceholder(Drawable holder, int id) {
            setIcon(null);
        }

        @Override
        public void loadError(Drawable error, int id) {
            setIcon(null);
        }

        public void onResult(Bitmap result, int id) {
            setIcon(result);
        }
    };


    /**
     * Does nothing if the bar is already VISIBLE or the player is neither Playing nor Paused.
     * Otherwise it restarts the flag animation only when Playing, then makes the bar visible,
     * slides it up from one bar-height below and fades it from 0 to 1.
     */
    public void showMusicPlayBar() {
        if (playBar == null) {
            return;
        }
        if (playBar.getVisibility() == View.VISIBLE) {
            return;
        }
        if (BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused) {
            if (flagAnimation != null) {
                flagAnimation.stop();
            }
            if (BBMusicHelper.getBBState() == BBState.Playing) {
                if (flagAnimation != null) {
                    flagAnimation.start();
                }
            }

            // Any running bar animation is cleared before the slide-in starts, so two bar
            // animations never run at the same time.
            playBar.clearAnimation();
            playBar.setVisibility(View.VISIBLE);
            AnimationSet animationSet = new AnimationSet(true);
            AlphaAnimation alphaAnimation = new AlphaAnimation(0, 1);
            alphaAnimation.setDuration(animDuration);
            TranslateAnimation translateAnimation = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 1,
                    Animation.RELATIVE_TO_SELF, 0);
            translateAnimation.setDuration(animDuration);
            animationSet.addAnimation(alphaAnimation);
            animationSet.addAnimation(translateAnimation);
            playBar.startAnimation(animationSet);
        }
    }

    /**
     * While the bar is visible, the flag animation is stopped even if a hide is already running.
     * The bar then slides down by its own height while fading out. At the end it becomes INVISIBLE
     * rather than GONE, so it keeps its space in the layout.
     */
    public void hideMusicPlayBar() {
        if (playBar == null) {
            return;
        }
        if (playBar.getVisibility() != View.VISIBLE) {
            return;
        }
        if (flagAnimation != null) {
            flagAnimation.stop();
        }

        if (hideAnimating) {
            return;
        }
        playBar.clearAnimation();
        playBar.setVisibility(View.VISIBLE);
        AnimationSet animationSet = new AnimationSet(true);
        AlphaAnimation alphaAnimation = new AlphaAnimation(1, 0);
        alphaAnimation.setDuration(animDuration);
        TranslateAnimation translateAnimation = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 0,
                Animation.RELATIVE_TO_SELF, 1);
        translateAnimation.setDuration(animDuration);
        translateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                // The flag is set in the start callback rather than before startAnimation, so it
                // turns on when the animation actually begins.
                hideAnimating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                playBar.setVisibility(View.INVISIBLE);
                hideAnimating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        animationSet.addAnimation(translateAnimation);
        animationSet.addAnimation(alphaAnimation);
        playBar.startAnimation(animationSet);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (detached) {
            detached = false;
            BBMusicHelper.bindHelper(this);
            BTEngine.singleton().getMessageLooper().registerReceiver("chapter_show_loading", showLoadingReceiver);
            BTEngine.singleton().getMessageLooper().registerReceiver("chapter_hide_loading", hideLoadingReceiver);
            BTEngine.singleton().getMessageLooper().registerReceiver("bb_music_bar_hide", hideReceiver);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        detached = true;

        if (clickListener != null) {
            clickListener = null;
        }
        BBMusicHelper.unBindHelper(this);
        BTEngine.singleton().getMessageLooper().unregisterReceiver(showLoadingReceiver);
        BTEngine.singleton().getMessageLooper().unregisterReceiver(hideLoadingReceiver);
        BTEngine.singleton().getMessageLooper().unregisterReceiver(hideReceiver);
    }

    /**
     * If middleLayout already sits at the shown margin, only the close button is made visible.
     * Otherwise, in the top activity, the margin animates from the source's resting margin (7 or
     * 13 dp) to 40 dp while the button fades in. In a background activity, the margin and full
     * alpha are set at once without animation.
     */
    private void showCloseButton(BBMusicItem musicItem) {
        if (musicItem == null) return;
        if (middleLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
            if (layoutParams.leftMargin == ScreenUtils.dp2px(context, shownLeftMargin)) {
                BTViewUtils.setViewVisible(closeView);
                return;
            }
        }
        if (ActivityStack.getTopActivity() == context) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator leftMarginShowCloseAnim;
            if (musicItem.bbSource != null && musicItem.bbSource == BBSource.Chapter) {
                leftMarginShowCloseAnim = ObjectAnimator.ofInt(middleWrapper, "leftMargin",
                        ScreenUtils.dp2px(context, chapterLeftMargin), ScreenUtils.dp2px(context, shownLeftMargin));
            } else {
                leftMarginShowCloseAnim = ObjectAnimator.ofInt(middleWrapper, "leftMargin",
                        ScreenUtils.dp2px(context, listenLeftMargin), ScreenUtils.dp2px(context, shownLeftMargin));
            }

            ObjectAnimator alphaShowCloseAnim = ObjectAnimator.ofFloat(closeView, "alpha", 0f, 1f);
            BTViewUtils.setViewVisible(closeView);
            animatorSet.playTogether(leftMarginShowCloseAnim, alphaShowCloseAnim);
            animatorSet.setDuration(animDuration);
            animatorSet.start();
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
            if (layoutParams != null) {
                layoutParams.leftMargin = ScreenUtils.dp2px(context, shownLeftMargin);
                BTViewUtils.setViewVisible(closeView);
                closeView.setAlpha(1f);
                middleLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * If the margin is not at the shown value, the button is already hidden. In that case this
     * only corrects the resting margin when the source type switched between Chapter and the
     * others, then hides the button. Otherwise it animates from 40 dp back to the source's resting
     * margin while fading out; off the top activity it jumps there directly with alpha 0.
     */
    private void hideCloseButton(BBMusicItem musicItem) {
        if (musicItem == null) return;
        if (middleLayout != null) {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
            if (layoutParams.leftMargin != ScreenUtils.dp2px(context, shownLeftMargin)) {
                // Example: a Chapter item left the margin at 7 dp and then a non-Chapter item
                // starts. The margin equals 7 dp and the source is not Chapter, so it becomes 13
                // dp.
                if (layoutParams.leftMargin == ScreenUtils.dp2px(context, chapterLeftMargin) && musicItem.bbSource != BBSource.Chapter) {
                    layoutParams.leftMargin = ScreenUtils.dp2px(context, listenLeftMargin);
                } else if (layoutParams.leftMargin == ScreenUtils.dp2px(context, listenLeftMargin) && musicItem.bbSource == BBSource.Chapter) {
                    layoutParams.leftMargin = ScreenUtils.dp2px(context, chapterLeftMargin);
                }
                BTViewUtils.setViewGone(closeView);
                middleLayout.setLayoutParams(layoutParams);
                return;
            }
        }
        if (ActivityStack.getTopActivity() == context) {
            AnimatorSet animatorSet = new AnimatorSet();
            ObjectAnimator leftMarginHideCloseAnim;
            if (musicItem.bbSource != null && musicItem.bbSource == BBSource.Chapter) {
                leftMarginHideCloseAnim = ObjectAnimator.ofInt(middleWrapper, "leftMargin",
                        ScreenUtils.dp2px(context, shownLeftMargin), ScreenUtils.dp2px(context, chapterLeftMargin));
            } else {
                leftMarginHideCloseAnim = ObjectAnimator.ofInt(middleWrapper, "leftMargin",
                        ScreenUtils.dp2px(context, shownLeftMargin), ScreenUtils.dp2px(context, listenLeftMargin));
            }
            Animator alphaHideCloseAnim = ObjectAnimator.ofFloat(closeView, "alpha", 1f, 0f);
            alphaHideCloseAnim.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // The button becomes GONE only after the fade finishes, so the fade stays
                    // visible while it runs.
                    BTViewUtils.setViewGone(closeView);
                }
            });
            animatorSet.playTogether(leftMarginHideCloseAnim, alphaHideCloseAnim);
            animatorSet.setDuration(animDuration);
            animatorSet.start();
        } else {
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) middleLayout.getLayoutParams();
            if (layoutParams != null) {
                if (musicItem.bbSource != null && musicItem.bbSource == BBSource.Chapter) {
                    layoutParams.leftMargin = ScreenUtils.dp2px(context, chapterLeftMargin);
                } else {
                    layoutParams.leftMargin = ScreenUtils.dp2px(context, listenLeftMargin);
                }
                BTViewUtils.setViewGone(closeView);
                closeView.setAlpha(0f);
                middleLayout.setLayoutParams(layoutParams);
            }
        }
    }

    /**
     * Animates the ring from 0 to the target progress over animDuration. Each intermediate value
     * is posted to circleProgress, so setProgress runs from that view's message queue.
     */
    private void setProgressWithAnimation(int progress) {
        ValueAnimator progressAnim = ValueAnimator.ofInt(0, progress);
        progressAnim.setDuration(animDuration);
        progressAnim.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final int currentValue = (int) animation.getAnimatedValue();
                if (circleProgress != null) {
                    circleProgress.post(new Runnable() {
                        @Override
                        public void run() {
                            circleProgress.setProgress(currentValue);
                        }
                    });
                }
            }
        });
        progressAnim.start();
    }
}
