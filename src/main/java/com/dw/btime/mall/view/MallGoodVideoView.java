/*
 * Wraps a video player in a layout with a preview image, a clickable mask, a loading view, a
 * replay panel and a progress bar. The player is created on first use by startPlay() and reports
 * integer states through callback(int), which stores them with updateState() and forwards them to
 * the PlayerControllerCallback. The stored state decides what the mask click, the replay click,
 * pause(), stop() and the progress loop do, together with the music player state from
 * BBMusicHelper. After a state-2 report, progressUpdater reposts itself on the application handler
 * every 250 ms until a state 3, 4 or 5 report or release() removes it.
 */
package com.dw.btime.mall.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.core.BTImageLoader;
import com.dw.btime.core.imageload.request.target.ITarget;
import com.dw.btime.course.interfaces.PlayerControllerCallback;
import com.dw.btime.course.view.ICCVideoCallback;
import com.dw.btime.course.view.ICCVideoPlayer;
import com.dw.btime.course.view.KitCCVideoPlayer;
import com.dw.btime.course.view.LolCCVideoPlayer;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.util.BTNetWorkUtils;
import com.dw.btime.util.BTViewUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.BTProgressBar;

import java.util.Locale;

public class MallGoodVideoView extends RelativeLayout implements View.OnClickListener, ITarget<Bitmap>, ICCVideoCallback {

    private ICCVideoPlayer player;
    private PlayerControllerCallback playerCallback;
    private View loadingView;
    private BTProgressBar progressBar;
    private ImageView playBtn;
    // last state reported by the player through callback(int)
    private int state = 4;

    private TextView replayText;
    private View replayLayout;
    private ImageView maskView;
    private ImageView previewImage;

    /**
     * Set only when the non-wifi tip is shown and never reset here, so the tip appears at most
     * once per view instance.
     */
    private boolean mobileWarned;
    /**
     * Set only by autoPlay(); before that the mask and replay clicks pass null to startPlay(),
     * which ignores it.
     */
    private String videoUrl;

    private OnSilenceListener silenceListener;
    /**
     * Raised by autoPlay() when it starts muted playback; the next state-2 callback calls
     * onShowSilence(true) and clears it, while a state-5 callback clears it without notifying.
     */
    private boolean waitingSilence = false;

    public interface OnSilenceListener {
        void onShowSilence(boolean needBtmSilence);
        void onHideSilence();
    }

    public MallGoodVideoView(@NonNull Context context) {
        super(context);
        initView(context);
    }

    public MallGoodVideoView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public MallGoodVideoView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    /**
     * Only the inflated children are bound here; the player view is added later by createPlayer(),
     * and the progress bar starts hidden.
     */
    private void initView(@NonNull Context context) {
        LayoutInflater.from(context).inflate(R.layout.mall_good_video_view, this, true);
        previewImage = (ImageView) findViewById(R.id.img_mall_video_preview);
        playBtn = (ImageView) findViewById(R.id.play_btn);
        loadingView = findViewById(R.id.pro_view);
        progressBar = (BTProgressBar) findViewById(R.id.progress_bar_mall);
        BTViewUtils.setViewGone(progressBar);
        replayLayout = findViewById(R.id.layout_replay);
        replayText = (TextView) findViewById(R.id.replay_tv);
        replayText.setOnClickListener(this);
        maskView = (ImageView) findViewById(R.id.view_mask);
        maskView.setOnClickListener(maskClickListener);
    }

    /**
     * Inserts the player view at index 0 so it sits beneath the preview, mask and buttons inflated
     * earlier. Clicks on the player view reach onClick(), which acts only when the clicked view is
     * replayText.
     */
    private void createPlayer(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            player = new KitCCVideoPlayer(context);
        } else {
            player = new LolCCVideoPlayer(context);
        }
        addPlayerView(player.playerView());
        player.setClickListener(BTViewUtils.createInternalClickListener(this, 100));

        player.setCallback(this);
    }

    /**
     * pause() consults this, so a pause request is ignored unless the stored state is 2 or the
     * music helper reports Playing.
     */
    private boolean isVideoActive() {
        return this.state == 2 || BBMusicHelper.getBBState() == BBState.Playing;
    }

    public void setCallback(PlayerControllerCallback callback) {
        playerCallback = callback;
    }

    public void setSilenceListener(OnSilenceListener silenceListener) {
        this.silenceListener = silenceListener;
    }

    /**
     * Loading is only shown while the replay panel is hidden, so it never covers the replay
     * action.
     */
    public void displayLoading(boolean show) {
        if (show) {
            if (!BTViewUtils.isViewVisible(replayLayout)) {
                BTViewUtils.setViewVisible(loadingView);
            }
        } else {
            BTViewUtils.setViewGone(loadingView);
        }
    }

    private void addPlayerView(View view) {
        RelativeLayout.LayoutParams lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        lp.addRule(RelativeLayout.CENTER_IN_PARENT);
        addView(view, 0, lp);
    }

    @Override
    public void onClick(View v) {
        // After state 5 the player is initialised again from videoUrl; in any other state it just
        // resumes with play(). Without network the error is shown and the replay panel stays
        // visible.
        if (replayText == v) {
            if (BTNetWorkUtils.networkIsAvailable(getContext())) {
                if (state == 5) {
                    startPlay(videoUrl);
                } else {
                    play();
                }
                BTViewUtils.setViewGone(replayLayout);
            } else {
                CommonUI.showError(getContext(), getContext()
                        .getString(R.string.err_network));
            }
        }
    }

    private void showMobileNetworkWarning() {
        if (!mobileWarned && BTNetWorkUtils.isMobileNetwork(getContext())) {
            CommonUI.showTipInfo(getContext(), R.string.str_play_video_in_not_wifi_warning);
            mobileWarned = true;
        }
    }

    /**
     * A null or empty url does nothing. Loading is shown before initPlayer() and hidden again by
     * the state-0 or state-5 callback.
     */
    private void startPlay(String url) {
        if (!TextUtils.isEmpty(url)) {
            displayLoading(true);
            if (player == null) {
                createPlayer(getContext());
            }
            player.initPlayer(url);
        }
    }

    /**
     * When getNetworkType() returns 1, playback starts muted at once; setVolume(0) comes after
     * startPlay() because the player only exists once startPlay() has created it. In any other
     * case the preview stays visible under a translucent mask and playback waits for a mask click.
     */
    public void autoPlay(String url) {
        videoUrl = url;
        if (BTNetWorkUtils.getNetworkType(getContext()) == 1) {
            waitingSilence = true;
            startPlay(videoUrl);
            setVolume(0);
            BBMusicHelper.bbStop();

            BTViewUtils.setViewGone(playBtn);
            BTViewUtils.setViewGone(previewImage);
        } else {
            BTViewUtils.setViewVisible(previewImage);
            maskView.setImageDrawable(new ColorDrawable(0x33000000));
        }
    }

    public void updatePlayerState() {
        if (state == 2 || state == 1) {
            BTViewUtils.setViewGone(replayLayout);
        } else if (BBMusicHelper.getBBState() == BBState.Playing || BBMusicHelper.getBBState() == BBState.Paused) {
            if (!TextUtils.isEmpty(videoUrl)) {

            }
        }
    }

    /**
     * Clicks are ignored while the replay panel or loading view is visible. State 2 pauses; states
     * 3, 4 and 5 rebuild playback from videoUrl, state 1 resumes, and every non-2 path stops the
     * music and hides the play button.
     */
    private View.OnClickListener maskClickListener = BTViewUtils.createInternalClickListener(new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (BTViewUtils.isViewVisible(replayLayout) || BTViewUtils.isViewVisible(loadingView)) {
                return;
            }
            if (state == 2) {
                pause();
            } else {
                if (state == 4 || state == 5 || state == 3) {
                    showMobileNetworkWarning();
                    startPlay(videoUrl);
                } else if (state == 1) {
                    resume();
                }
                BBMusicHelper.bbStop();
                BTViewUtils.setViewGone(playBtn);
            }
        }
    }, 400);

    /**
     * Returns 0 while no player exists, so notifyProgress() can call it before createPlayer().
     */
    public long getCurrentPosition() {
        if (player != null) {
            return player.getCCVideoCurrentPosition();
        }
        return 0;
    }

    public long getDuration() {
        if (player != null) {
            return player.getCCVideoDuration();
        }
        return 0;
    }

    public void pause() {
        if (player != null && isVideoActive()) {
            player.pauseCC();
        }
    }

    public void resume() {
        if (player != null) {
            player.resumeCC();
        }
    }

    public void play() {
        if (player != null) {
            player.playCC();
        }
    }

    public void seekTo(long position) {
        if (player != null) {
            player.seekCCTo(position);
        }
    }

    /**
     * Skipped while the stored state is 4 or before any player has been created.
     */
    public void stop() {
        if (this.state != 4 && player != null) {
            player.stopCC();
        }
    }

    public void release() {
        // The player is stopped before it is released. Its callback is then detached so nothing
        // reaches this view afterwards, and its view is removed. Nulling the field makes the next
        // startPlay() create a fresh player.
        playerCallback = null;
        if (player != null) {
            player.stopCC();
            player.releaseCC();
            player.setCallback(null);
            removeView(player.playerView());
            player = null;
        }
        silenceListener = null;
        // Removing the loop matters because notifyProgress() and updateBBProgress() read player
        // directly, and player is null from here on.
        MyApplication.mHandler.removeCallbacks(progressUpdater);
    }

    public void setVolume(int volume) {
        if (player != null) {
            player.setVolume(volume);
        }
    }

    private void updateProgressBar(int progress) {
        if (progressBar != null) {
            progressBar.setProgress(progress);
        }
    }

    /**
     * true shows the pause icon and also hides the preview and replay panel and clears the mask;
     * false only swaps the icon to play.
     */
    public void updatePlayBtn(boolean waitingPause) {
        if (playBtn != null) {
            playBtn.setImageResource(waitingPause ? R.drawable.icon_mall_good_video_pause : R.drawable.icon_mall_good_video_play);
        }
        if (waitingPause) {
            BTViewUtils.setViewGone(previewImage);
            BTViewUtils.setViewGone(replayLayout);
            maskView.setImageDrawable(new ColorDrawable(0x00000000));
        }
    }

    @Override
    public void callback(int state) {
        if (state == 2) {
            // Removing before posting keeps a single loop queued even when state 2 is reported
            // several times.
            MyApplication.mHandler.removeCallbacks(progressUpdater);
            MyApplication.mHandler.post(progressUpdater);
            updatePlayBtn(true);
            BTViewUtils.setViewGone(playBtn);
            updatePlayerState();
            updateState(state);
            // The silence prompt is offered once, on the first state-2 report after autoPlay()
            // started muted playback.
            if (waitingSilence && silenceListener != null) {
                silenceListener.onShowSilence(true);
                waitingSilence = false;
            }
        } else if (state == 0) {
            displayLoading(false);
        } else if (state == 1) {
            // The icon is reset to play only while music is not playing.
            if (BBMusicHelper.getBBState() != BBState.Playing) {
                updatePlayBtn(false);
            }
            BTViewUtils.setViewVisible(playBtn);
            updateState(state);
        } else if (state == 3 || state == 4) {
            MyApplication.mHandler.removeCallbacks(progressUpdater);
            if (BBMusicHelper.getBBState() != BBState.Playing) {
                updatePlayBtn(false);
            }
            updateProgressBar(0);
            BTViewUtils.setViewVisible(playBtn);
            BTViewUtils.setViewVisible(previewImage);
            maskView.setImageDrawable(new ColorDrawable(0x00000000));
            updateState(state);
        } else if (state == 5) {
            MyApplication.mHandler.removeCallbacks(progressUpdater);
            displayLoading(false);
            updatePlayBtn(false);
            BTViewUtils.setViewGone(playBtn);
            BTViewUtils.setViewVisible(replayLayout);
            updateState(state);
            if (waitingSilence) {
                waitingSilence = false;
            }
        } else if (state == 6) {

        } else if (state == 7) {
            displayLoading(true);
        }
    }

    /**
     * Every stored state change is forwarded to the external callback, which may be null after
     * release().
     */
    private void updateState(int state) {
        this.state = state;
        if (playerCallback != null) {
            playerCallback.onVideoStateChanged(state);
        }
    }

    /**
     * Each run updates the bar, reports progress to the callback, then reposts itself after 250
     * ms; only removeCallbacks stops it.
     */
    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            updateBBProgress();
            notifyProgress();
            MyApplication.mHandler.postDelayed(progressUpdater, 250);
        }
    };

    /**
     * Player values are read only in states 2 and 1; otherwise zeros are reported. A negative
     * duration suppresses the report entirely.
     */
    private void notifyProgress() {
        long pos = 0, duration = 0;
        int buffer = 0;
        if (state == 2 || state == 1) {
            buffer = player.getCCBufferPercentage();
            pos = getCurrentPosition();
            duration = getDuration();
        }
        if (duration < 0) {
            return;
        }
        if (playerCallback != null) {
            playerCallback.onPlayerProgress(pos, duration, buffer);
        }
    }

    /**
     * In state 4 the bar follows the music player, otherwise it follows the video only while music
     * is Stopped. Example: pos 30000, duration 120000 gives 30000 * 100 / 120000 = 25. A zero
     * duration skips the update and avoids dividing by zero.
     */
    private void updateBBProgress() {
        if (BBMusicHelper.getBBState() == BBState.Stopped && state == 4) {
            return;
        }
        long pos = 0, duration = 0;
        if (state == 4) {
            duration = BBMusicHelper.getBBDuration();
            pos = BBMusicHelper.getBBCurrentPosition();
        } else if (BBMusicHelper.getBBState() == BBState.Stopped) {
            duration = player.getCCVideoDuration();
            pos = player.getCCVideoCurrentPosition();
        }
        if (progressBar != null && duration > 0) {
            progressBar.setProgress((int) (pos * 100 / duration));
        }
    }

    /**
     * Milliseconds are truncated to whole seconds, then split. Example: 3725000 gives 3725 s, h =
     * 1, remainder 125, m = 2, s = 5, so "01:02:05"; 65000 gives "01:05"; a negative value gives
     * "".
     */
    public static String getDurationString(long duration) {
        String result = "";
        if (duration >= 0) {
            duration /= 1000;
            long h = duration / 3600;
            duration = duration % 3600;
            long m = duration / 60;
            long s = duration % 60;
            if (h > 0) {
                result = String.format(Locale.getDefault(), "%02d:%02d:%02d", h, m, s);
            } else {
                result = String.format(Locale.getDefault(), "%02d:%02d", m, s);
            }
        }
        return result;
    }

    /**
     * Only the KitCCVideoPlayer variant has this hook; with the other player or none this does
     * nothing.
     */
    public void onSaveStateWhenPause() {
        if (player instanceof KitCCVideoPlayer) {
            ((KitCCVideoPlayer) player).onSaveStateWhenPause();
        }
    }

    public void onRestoreWhenResume() {
        if (player instanceof KitCCVideoPlayer) {
            ((KitCCVideoPlayer) player).onRestoreWhenResume();
        }
    }

    /**
     * The activity is found from the context itself or from one ContextWrapper's base context; if
     * neither is an Activity, null is passed to the loader. A null img loads nothing.
     */
    public void setPreviewImage(ActiListItem.ItemPhoto img) {
        if (img != null) {
            Context context = getContext();
            Activity activity = null;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else if (context instanceof ContextWrapper) {
                Context wrapBaseContext = ((ContextWrapper) context).getBaseContext();
                if (wrapBaseContext instanceof Activity) {
                    activity = (Activity) wrapBaseContext;
                }
            }
            BTImageLoader.loadImage(activity, img, img.displayWidth, img.displayHeight, this);
        }
    }

    /**
     * A null bitmap paints the preview opaque black instead of leaving the previous image.
     */
    @Override
    public void loadResult(Bitmap result, int errorCode) {
        if (this.previewImage != null) {
            if (result == null) {
                previewImage.setImageDrawable(new ColorDrawable(0xFF000000));
            } else {
                previewImage.setImageBitmap(result);
            }
        }
    }

    @Override
    public void loadError(Drawable errorDrawable, int errorCode) {

    }

    @Override
    public void loadPlaceholder(Drawable placeHolder, int errorCode) {

    }
}
