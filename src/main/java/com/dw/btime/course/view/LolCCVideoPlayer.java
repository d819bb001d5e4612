/*
 * Plays one video by URL through an ExoPlayer instance that this texture view owns and draws into,
 * and exposes the ICCVideoPlayer controls. Player events are turned into integer codes and passed
 * through CCVideoCallbacker to the callback set by setCallback; several control methods also emit
 * codes. The player is built in the constructor and set to null after a playback error.
 * startPlayback then rebuilds it the next time media is prepared. Media must be supplied through
 * initPlayer or playCC(url) before playback. While the player is null, the getters return 0 and
 * the controls skip it.
 */
package com.dw.btime.course.view;

import android.content.Context;
import android.net.Uri;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;

import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.media.AutoFixedTextureView;
import com.dw.btime.util.BTLog;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;
import com.google.android.exoplayer2.video.VideoListener;

import java.io.IOException;

public class LolCCVideoPlayer extends AutoFixedTextureView implements ICCVideoPlayer {
    private Context context;
    private SimpleExoPlayer player;
    private Uri videoUri;
    /**
     * Receives every status code; it may be null until setCallback runs, and each call hands it to
     * CCVideoCallbacker as it is.
     */
    private ICCVideoCallback callback;

    public LolCCVideoPlayer(Context context) {
        super(context);
        this.context = context;
        createPlayer();
    }

    /**
     * Builds an adaptive-track player on the application context, attaches the listeners, and only
     * then binds this view as its video surface. It is also used after an error to rebuild the
     * player, so it must leave the player fully wired.
     */
    private void createPlayer() {
        DefaultBandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        AdaptiveTrackSelection.Factory adaptiveFactor = new AdaptiveTrackSelection.Factory(bandwidthMeter);
        DefaultTrackSelector trackSelector = new DefaultTrackSelector(adaptiveFactor);
        player = ExoPlayerFactory.newSimpleInstance(context.getApplicationContext(), trackSelector);
        addPlayerListeners();
        player.setVideoTextureView(this);
    }

    @Override
    public void setClickListener(OnClickListener l) {
        setOnClickListener(l);
    }

    private void addPlayerListeners() {
        player.addVideoListener(new VideoListener() {
            @Override
            public void onVideoSizeChanged(int width, int height, int unappliedRotationDegrees, float pixelWidthHeightRatio) {
                // onVideoSizeChanged can report height 0, and dividing by it would give an
                // infinite or NaN ratio.
                if (height == 0) {
                    // A zero height gives no valid aspect ratio
                    return;
                }
                // For example, 1920x1080 gives about 1.778, and the view is resized only when this
                // differs from the ratio it already holds.
                float ratio = (float) (width * 1.0f / (height * 1.0f));
                if (ratio != getVideoAspectRatio()) {
                    setAspectRatio(ratio);
                }
            }

            @Override
            public void onRenderedFirstFrame() {
            }
        });

        player.addListener(new Player.DefaultEventListener() {
            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                // Maps ExoPlayer states to codes: buffering is 7, ended is 3 and ready is 0.
                // STATE_IDLE sends nothing.
                switch (playbackState) {
                    case Player.STATE_BUFFERING:
                        CCVideoCallbacker.callback(callback, 7);
                        break;
                    case Player.STATE_ENDED:
                        CCVideoCallbacker.callback(callback, 3);
                        break;
                    case Player.STATE_READY:
                        CCVideoCallbacker.callback(callback, 0);
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException error) {
                // Stop and release sit in separate try blocks, so a failing stop still lets the
                // release run.
                try {
                    player.stop();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    player.release();
                    // Nulling the player makes the getters return 0 and makes the next
                    // startPlayback build a fresh player.
                    player = null;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                CCVideoCallbacker.callback(callback, 5);
            }

            @Override
            public void onSeekProcessed() {
                CCVideoCallbacker.callback(callback, 6);
            }
        });
    }

    /**
     * A null URI sends code 5 and prepares nothing. Otherwise it wraps the URI in an extractor
     * media source, prepares the player and starts playing when asked.
     */
    private void startPlayback(Uri videoUri, boolean playWhenReady) {
        if (videoUri == null) {
            CCVideoCallbacker.callback(callback, 5);
            return;
        }
        if (player == null) {
            createPlayer();
        }
        MediaSource mediaSource = new ExtractorMediaSource.Factory(createDataSourceFactory()).createMediaSource(videoUri);
        // Load errors are delivered on the application's shared handler. Only canceled loads send
        // code 5; the others are only logged.
        mediaSource.addEventListener(MyApplication.mHandler, new DefaultMediaSourceEventListener() {
            @Override
            public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId, LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData, IOException error, boolean wasCanceled) {
                if (wasCanceled) {
                    CCVideoCallbacker.callback(callback, 5);
                }
                BTLog.d("LolCCVideoPlayer", "onLoadError: " + error + ", wasCanceled = " + wasCanceled);
            }
        });
        player.prepare(mediaSource);
        if (playWhenReady) player.setPlayWhenReady(true);
    }

    private DataSource.Factory createDataSourceFactory() {
        // Each call builds a new bandwidth meter, and the user agent is derived from the context
        // and the "btime" label.
        return new DefaultDataSourceFactory(context, Util.getUserAgent(context, "btime"), new DefaultBandwidthMeter());
    }

    /**
     * An empty or null URL shows a tip and sends code 5 but leaves videoUri unchanged. Otherwise
     * it stores the parsed URI for startPlayback.
     */
    private void setVideoUrl(String url) {
        if (TextUtils.isEmpty(url)) {
            CommonUI.showTipInfo(context, R.string.str_cc_video_invalid_url);
            CCVideoCallbacker.callback(callback, 5);
            return;
        }
        videoUri = Uri.parse(url);
    }

    @Override
    public boolean isCCVideoPlaying() {
        // This reports the intent to play while media is active, so it is also true while buffering.
        return player != null && player.getPlayWhenReady()
                && player.getPlaybackState() != Player.STATE_ENDED
                && player.getPlaybackState() != Player.STATE_IDLE;
    }

    @Override
    public long getCCVideoDuration() {
        if (player == null) return 0;
        return player.getDuration();
    }

    @Override
    public long getCCVideoCurrentPosition() {
        if (player == null) return 0;
        return player.getCurrentPosition();
    }

    @Override
    public int getCCBufferPercentage() {
        if (player == null) return 0;
        return player.getBufferedPercentage();
    }

    /**
     * Code 2 is sent after preparing, even when setVideoUrl or startPlayback reported code 5.
     */
    @Override
    public void initPlayer(String url) {
        setVideoUrl(url);
        startPlayback(videoUri, true);
        CCVideoCallbacker.callback(callback, 2);
    }

    @Override
    public void seekCCTo(long position) {
        if (player != null) player.seekTo(position);
    }

    /**
     * Resuming is the same as playCC: it sets play-when-ready and sends code 2.
     */
    @Override
    public void resumeCC() {
        playCC();
    }

    /**
     * Code 1 is sent even when there is no player.
     */
    @Override
    public void pauseCC() {
        if (player != null) player.setPlayWhenReady(false);
        CCVideoCallbacker.callback(callback, 1);
    }

    @Override
    public void playCC() {
        if (player != null) player.setPlayWhenReady(true);
        CCVideoCallbacker.callback(callback, 2);
    }

    @Override
    public void playCC(String url) {
        // Stopping first sends code 4. The seek to 0 then runs on the stopped player before
        // initPlayer prepares the new source.
        stopCC();
        seekCCTo(0);
        initPlayer(url);
    }

    @Override
    public void stopCC() {
        if (player != null) player.stop();
        CCVideoCallbacker.callback(callback, 4);
    }

    /**
     * The player is released but not set to null, so later calls still reach the released
     * instance.
     */
    @Override
    public void releaseCC() {
        if (player != null) player.release();
    }

    @Override
    public View playerView() {
        return this;
    }

    @Override
    public void setCallback(ICCVideoCallback callback) {
        this.callback = callback;
    }

    @Override
    public void setVolume(int volume) {
        // The int is widened to the float gain the player takes, where 0 is silent and 1 is full
        // volume.
        if (player != null) player.setVolume(volume);
    }
}
