// Stand-in for ExoPlayer 2 (com.google.android.exoplayer2), which can't be had here: a player without decoders: it keeps the play state and a clock, reads the duration of local media, and tells its listeners.
package com.google.android.exoplayer2;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.view.TextureView;

import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.video.VideoListener;

import java.util.concurrent.CopyOnWriteArrayList;

public class SimpleExoPlayer implements Player {
    /** Duration while it is unknown (C.TIME_UNSET). */
    public static final long TIME_UNSET = Long.MIN_VALUE + 1;

    private final Context context;
    private final CopyOnWriteArrayList<EventListener> listeners = new CopyOnWriteArrayList<>();
    private final CopyOnWriteArrayList<VideoListener> videoListeners = new CopyOnWriteArrayList<>();
    private int state = STATE_IDLE;
    private boolean playWhenReady;
    private long duration = TIME_UNSET;
    private long position;
    private long startedAt;
    private float volume = 1f;
    private TextureView textureView;

    SimpleExoPlayer(Context context) {
        this.context = context;
    }

    /**
     * The view is only kept; no video is ever drawn on it, unlike ExoPlayer.
     */
    public void setVideoTextureView(TextureView textureView) {
        this.textureView = textureView;
    }

    public void addVideoListener(VideoListener listener) {
        videoListeners.add(listener);
    }

    @Override
    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /**
     * The volume is only stored; no audio plays, unlike ExoPlayer.
     */
    public void setVolume(float volume) {
        this.volume = volume;
    }

    /**
     * ExoPlayer prepares on its playback thread and reports READY later. This reads the metadata
     * synchronously on the caller's thread and goes from BUFFERING to READY before it returns. It
     * sends the size and first-frame events without decoding anything.
     */
    public void prepare(MediaSource mediaSource) {
        position = 0;
        duration = TIME_UNSET;
        setState(STATE_BUFFERING);
        int width = 0;
        int height = 0;
        int rotation = 0;
        Uri uri = mediaSource instanceof ExtractorMediaSource ? ((ExtractorMediaSource) mediaSource).getUri() : null;
        if (uri != null) {
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
            try {
                String scheme = uri.getScheme();
                if (scheme == null || "file".equals(scheme)) {
                    retriever.setDataSource(uri.getPath());
                } else {
                    retriever.setDataSource(context, uri);
                }
                duration = parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION), TIME_UNSET);
                width = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH), 0);
                height = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT), 0);
                rotation = (int) parse(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION), 0);
            } catch (RuntimeException e) {
                // unreadable media: the duration stays unknown
            } finally {
                try {
                    retriever.release();
                } catch (Exception ignored) {
                }
            }
        }
        for (VideoListener l : videoListeners) {
            if (width > 0 && height > 0) {
                l.onVideoSizeChanged(width, height, rotation, 1f);
            }
            l.onRenderedFirstFrame();
        }
        setState(STATE_READY);
    }

    private static long parse(String value, long fallback) {
        try {
            return value == null ? fallback : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private void setState(int newState) {
        state = newState;
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public void setPlayWhenReady(boolean play) {
        if (play == playWhenReady) {
            return;
        }
        position = getCurrentPosition();
        playWhenReady = play;
        startedAt = SystemClock.elapsedRealtime();
        for (EventListener l : listeners) {
            l.onPlayerStateChanged(playWhenReady, state);
        }
    }

    @Override
    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public int getPlaybackState() {
        return state;
    }

    @Override
    public void seekTo(long positionMs) {
        position = Math.max(0, duration > 0 ? Math.min(positionMs, duration) : positionMs);
        startedAt = SystemClock.elapsedRealtime();
        for (EventListener l : listeners) {
            l.onSeekProcessed();
        }
    }

    @Override
    public void stop() {
        position = getCurrentPosition();
        playWhenReady = false;
        setState(STATE_IDLE);
    }

    @Override
    public void release() {
        playWhenReady = false;
        state = STATE_IDLE;
        listeners.clear();
        videoListeners.clear();
        textureView = null;
    }

    @Override
    public long getDuration() {
        return duration;
    }

    /**
     * ExoPlayer moves to STATE_ENDED by itself when playback ends. Here the end is only noticed
     * when this method runs, so nothing changes until the position is read.
     */
    @Override
    public long getCurrentPosition() {
        long pos = position;
        if (playWhenReady && state == STATE_READY) {
            pos += SystemClock.elapsedRealtime() - startedAt;
        }
        if (duration > 0 && pos >= duration) {
            pos = duration;
            if (state == STATE_READY) {
                position = duration;
                playWhenReady = false;
                setState(STATE_ENDED);
            }
        }
        return pos;
    }

    @Override
    public int getBufferedPercentage() {
        return state == STATE_IDLE ? 0 : 100;
    }
}
