/*
 * Plays one video through an ExoPlayer instance that draws into a texture view added to the host
 * layout, and reports prepare, ready, play, pause, buffering, progress, completion and error
 * events to a single status listener. The constructor builds the player and prefers an existing
 * local file over the remote URI. initVideo then picks one of three paths: plain local playback,
 * plain streaming, or a loopback proxy that caches the download while playing. On the proxy path,
 * a background HTTP probe learns the content length, and handleSocketEvent, posted to mHandler,
 * either switches to a finished cache file or resolves the remote address. Flags shared between
 * lifecycle callbacks and user actions (paused, pausedByUser, dragging, hasError, seekable) decide
 * whether onResume resumes, whether progress is reported and whether a seek is accepted.
 */
package com.dw.btime.bbstory.themestore.player;

import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.dw.btime.CommonUI;
import com.dw.btime.MyApplication;
import com.dw.btime.R;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.media.AutoFixedTextureView;
import com.dw.btime.util.BTLog;
import com.dw.btime.util.StorageUtils;
import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.DefaultMediaSourceEventListener;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.trackselection.AdaptiveTrackSelection;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelection;
import com.google.android.exoplayer2.trackselection.TrackSelector;
import com.google.android.exoplayer2.upstream.BandwidthMeter;
import com.google.android.exoplayer2.upstream.DataSource;
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.util.Util;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.URL;

public class SimpleLollipopVideoPlayer extends SimpleBaseVideoPlayer {
    /**
     * Created in the constructor and sized by the width/height ratio passed in; the player renders
     * into it.
     */
    private AutoFixedTextureView videoView;
    private SimpleExoPlayer     player;
    private SimpleBaseVideoPlayer.OnPlayerStatusChangeListener statusChangeListener;

    /**
     * Set by onPause and when saved state is restored; onResume repositions and resumes only while
     * it is set.
     */
    private boolean paused;
    /**
     * Set when playOrPause pauses and cleared by playVideo and startPlayback, so onResume will not
     * restart a video the user stopped.
     */
    private boolean pausedByUser;
    /**
     * Set from outside while the user scrubs; it suppresses progress reports and the end-of-stream
     * rewind.
     */
    private boolean dragging;

    public SimpleLollipopVideoPlayer(View view, Context context, Uri vUri, String localFile, boolean downloading, int width, int height) {
        super();
        mContext = context;
        // mContext must be assigned first because initPlayer hands it to ExoPlayerFactory, and the
        // player must exist before the texture view is attached below.
        initPlayer();
        FrameLayout videoContent = (FrameLayout) view.findViewById(R.id.video_content);
        videoView = new AutoFixedTextureView(mContext);
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        videoContent.addView(videoView, params);
        // Example: 1280x720 gives 1.777; a height of 0 falls back to 1 instead of an infinite
        // ratio.
        float aspect = (height == 0) ? 1 : width / (height * 1.0f);
        videoView.setAspectRatio(aspect);
        player.setVideoTextureView(videoView);

        mUri = vUri;
        // -1 means the length is unknown until handleSocketEvent stores a probed or supplied size.
        mContentLength = -1;
        mLocalFile = localFile;
        mDownloading = downloading;
        // Without a local path there is nowhere to cache, so download-while-playing is turned off.
        if (mLocalFile == null) {
            mDownloading = false;
        } else {
            File file = new File(localFile);
            // An existing local copy replaces the remote URI, so initVideo later takes its file
            // branch.
            if (file.exists()) {
                mUri = Uri.fromFile(file);
            }
        }
    }

    public void initVideo(Bundle savedInstanceState, long positionOfReader) {
        // type 1 records that the file source is already loaded, so the non-downloading branch
        // does not load it a second time.
        int type = 0;
        if ("file".equals(mUri.getScheme())) {
            loadCurrentUri();
            mDownloading = false;
            type = 1;
        } else if (mDownloading) {
            String cacheFilePath = getTempFilePath(mLocalFile);
            boolean exist = new File(cacheFilePath).exists();
            // 100 * 1048576 is 100 MiB; caching starts only when a partial cache already exists or
            // that much storage is free.
            if (!exist && StorageUtils.getSDAvailableStore() < 100 * 1048576L) {
                mDownloading = false;
            }
            // KITKAT_WATCH is API 20, so this applies from API 21 on.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                mStopAtRangeEnd = true;
            }

            if (!BTEngine.singleton().getConfig().isVideoSavingPlay()) {
                mDownloading = false;
            }
            if(mDownloading){
                try {
                    mProxyHost = "127.0.0.1";
                    // Port 0 binds any free port on the loopback address with a backlog of 1; the
                    // chosen port is read back, and a bind failure falls back to direct streaming.
                    mServerSocket = new ServerSocket(0, 1, InetAddress.getByName(mProxyHost));
                    mProxyPort = mServerSocket.getLocalPort();
                } catch (IOException e) {
                    e.printStackTrace();
                    mDownloading = false;
                }
            }
        }
        // Cleared before the proxy thread starts; onDestroy and onPlayerError set it again.
        mStopped = false;
        if (mDownloading) {
            new Thread("Socket monitor") {
                public void run() {
                    runProxyServer();
                }
            }.start();

            notifyPrepare();
            mHandler.removeCallbacks(playMonitor);
            // playMonitor polls every 250 ms until playWhenReady turns true, then reports play
            // once.
            mHandler.postDelayed(playMonitor, 250);
            // A positive positionOfReader is used directly as the content length (event 0),
            // skipping the HTTP probe.
            if (positionOfReader > 0) {
                handleSocketEvent(0, (int) positionOfReader);
            } else {
                // The probe does network I/O, so it runs off the main thread and reports back
                // through handleSocketEvent.
                new Thread() {
                    @Override
                    public void run() {
                        fetchContentLength();
                    }
                }.start();
            }
        } else {
            if (type == 0) {
                loadCurrentUri();
            }
            if (savedInstanceState != null) {
                mPosition = savedInstanceState.getInt("video-position", 0);
                // Long.MAX_VALUE as the default deadline means a restored session never times out;
                // onResume seeks to the restored mPosition.
                mResumeTimeout = savedInstanceState.getLong("resumeable-timeout", Long.MAX_VALUE);
                player.setPlayWhenReady(false);
                paused = true;
            } else {
                startPlayback();
            }
        }
    }

    @Override
    protected void handleVideoMessage(Message msg) {
        // what 1 carries a Long byte count that is forwarded with mContentLength as the total;
        // what 4 carries a URI string to load and play. Other values are ignored, and a failed
        // load is logged but startPlayback still runs.
        if (msg.what == 1) {
            notifyBuffer((Long) msg.obj, mContentLength);
        } else if (msg.what == 4){
            String videoPath = (String) msg.obj;
            try {
                loadSource(Uri.parse(videoPath));
            } catch(Exception e ) {
                e.printStackTrace();
            }
            startPlayback();
        }
    }

    public TextureView getVideoView() {
        return videoView;
    }

    private Runnable progressUpdater = new Runnable() {
        @Override
        public void run() {
            scheduleProgress();
        }
    };

    /**
     * The delay aligns ticks to whole seconds: a position of 2350 ms gives a 650 ms delay. When
     * reportProgress returns 0 (paused, dragging or unknown duration) the delay is a full second.
     * onPause clears the loop and onResume restarts it.
     */
    private void scheduleProgress() {
        long p = reportProgress();
        mHandler.postDelayed(progressUpdater, 1000L - (p % 1000L));
    }

    private void initPlayer() {
        // Adaptive track selection is driven by a bandwidth meter; the listener added below maps
        // player states to status callbacks.
        BandwidthMeter bandwidthMeter = new DefaultBandwidthMeter();
        TrackSelection.Factory videoTrackSelectionFactory =
                new AdaptiveTrackSelection.Factory(bandwidthMeter);
        TrackSelector trackSelector = new DefaultTrackSelector(videoTrackSelectionFactory);
        player = ExoPlayerFactory.newSimpleInstance(mContext, trackSelector);
        player.addListener(new Player.DefaultEventListener() {

            @Override
            public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
                switch (playbackState) {
                    case Player.STATE_READY:
                        // Fires each time the player becomes ready, including after buffering or a
                        // seek.
                        notifyReady();
                        break;
                    case Player.STATE_ENDED:
                        // While scrubbing, reaching the end is ignored so the drag is not reset to
                        // 0.
                        if (dragging) {
                            break;
                        }
                        // The finished video is left paused at 0, then the listener gets progress
                        // 0 of the duration and a completion event.
                        player.setPlayWhenReady(false);
                        player.seekTo(0);
                        long duration = player.getDuration();
                        notifyProgress(0, duration);
                        notifyPlayComplete();
                        break;
                }
            }

            @Override
            public void onPlayerError(ExoPlaybackException e) {
                BTLog.d("VideoPlayer", "onPlayerError: " + e.getMessage());
                hasError = true;
                mStopped = true;
                // The file at mLocalFile is deleted, so a later start will not pick it up as a
                // finished local copy.
                if (mLocalFile != null) {
                    File file = new File(mLocalFile);
                    if (file.exists()) {
                        file.delete();
                    }
                }
                if (mHandler != null) {
                    // Removing every callback and message stops the progress loop, playMonitor and
                    // pending socket events.
                    mHandler.removeCallbacksAndMessages(null);
                }
                notifyError();
            }

            @Override
            public void onSeekProcessed() {
                // Reopens the gate that seekManual closes, allowing the next seek.
                seekable = true;
            }
        });


    }

    /**
     * Set by onPlayerError; cleared when a source is prepared or when playOrPause retries. While
     * set, onResume does nothing.
     */
    private boolean hasError;

    private void loadSource(Uri source) {
        prepareSource(source, true);
    }

    /**
     * With reset true, playback starts as soon as the player is ready; with false the caller
     * decides, as playOrPause does after seeking.
     */
    private void prepareSource(Uri source, boolean reset) {
        if (player == null) {
            return;
        }
        hasError = false;

        MediaSource mediaSource = new ExtractorMediaSource.Factory(buildDataSourceFactory())
                .createMediaSource(source);
        mediaSource.addEventListener(MyApplication.mHandler, new DefaultMediaSourceEventListener() {
            @Override
            public void onLoadError(int windowIndex, @Nullable MediaSource.MediaPeriodId mediaPeriodId,
                                    LoadEventInfo loadEventInfo, MediaLoadData mediaLoadData,
                                    IOException error, boolean wasCanceled) {
                // Only cancelled loads show the tip, posted to mHandler; the listener itself runs
                // on MyApplication.mHandler.
                if (wasCanceled && mHandler != null) {
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            CommonUI.showTipInfo(mContext, R.string.err_video_file);
                        }
                    });
                }
            }
        });
        player.prepare(mediaSource);
        if(reset) player.setPlayWhenReady(true);
    }

    private Runnable playMonitor = new Runnable() {
        @Override
        public void run() {
            // Rescheduling stops once play is requested, so onVideoPlay is sent only once per
            // monitor run.
            if (player.getPlayWhenReady()) {
                notifyVideoPlay();
            } else {
                mHandler.postDelayed(playMonitor, 250);
            }
        }
    };

    private void loadCurrentUri() {
        loadSource(mUri);
    }

    public long getCurPos() {
        return player != null ? player.getCurrentPosition() : 0;
    }

    public void onPause() {
        paused = true;
        if (player != null) {
            long pos = player.getCurrentPosition();
            // Only a positive position is saved, so a reading of 0 does not overwrite a position
            // saved earlier.
            if (pos > 0) {
                mPosition = pos;
            }
            player.setPlayWhenReady(false);
        }
        // 180000 ms is three minutes; a resume after this deadline leaves the video paused.
        mResumeTimeout = System.currentTimeMillis() + 180000;
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onResume() {
        try {
            if(hasError) return;

            // If a new source was set while paused (mDataChanged), the saved position is not
            // applied and only the flag is cleared.
            if (paused) {
                if (!mDataChanged) {
                    player.setPlayWhenReady(false);
                    player.seekTo(mPosition);
                    // Reset after seeking so a later resume does not jump back to this position.
                    mPosition = 0;
                    long now = System.currentTimeMillis();
                    if (now > mResumeTimeout) {
                        pauseVideo();
                    } else {
                        if (!pausedByUser) {
                            playVideo();
                        }
                    }
                } else {
                    mDataChanged = false;
                }
            }
            // The progress loop restarts on every resume, paused or not.
            mHandler.post(progressUpdater);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void onDestroy() {
        // Set before closing the socket so the proxy loop can see it is stopping; closing the
        // ServerSocket makes a blocked accept throw.
        mStopped = true;
        try {
            if(mServerSocket != null){
                mServerSocket.close();
            }
            player.stop();
            player.release();
        }catch(Exception e) {
            e.printStackTrace();
        }
    }

    private long reportProgress() {
        // Returns 0 without notifying while dragging, paused, or while the duration is unknown
        // (negative).
        if (dragging) {
            return 0;
        }

        if (!player.getPlayWhenReady()) {
            return 0;
        }
        long time = player.getCurrentPosition();
        long duration = player.getDuration();

        if (duration < 0) {
            return 0;
        }

        // Short clips snap to their full duration once past a ratio threshold. Example: duration
        // 3500 ms at 2500 ms is 0.714, at least 0.7, so 3500 is reported. A duration of 0 or of
        // 20000 ms or more is never snapped.
        float absTime = (float) time / duration;

        if (duration > 0 && duration <= 2000) {
            if (absTime >= 0.45F) {
                time = duration;
            }
        } else if (duration > 2000 && duration <= 3000) {
            if (absTime >= 0.6F) {
                time = duration;
            }
        } else if (duration > 3000 && duration <= 4000) {
            if (absTime >= 0.7F) {
                time = duration;
            }
        } else if (duration > 4000 && duration <= 5000) {
            if (absTime >= 0.75F) {
                time = duration;
            }
        } else if (duration > 5000 && duration <= 6000) {
            if (absTime >= 0.8F) {
                time = duration;
            }
        } else if (duration > 6000 && duration < 20000) {
            if (absTime >= 0.92F) {
                time = duration;
            }
        }

        notifyProgress(time, duration);

        return time;
    }

    private void startPlayback() {
        String vScheme = mUri.getScheme();
        // Only the "http" and "rtsp" schemes take the prepare-and-poll path; any other scheme
        // reports play at once.
        boolean streaming = "http".equalsIgnoreCase(vScheme) || "rtsp".equalsIgnoreCase(vScheme);
        if (streaming) {
            notifyPrepare();
            mHandler.removeCallbacks(playMonitor);
            mHandler.postDelayed(playMonitor, 250);
        } else {
            notifyVideoPlay();
        }
        reportProgress();
        pausedByUser = false;
    }

    public void playOrPause() {
        // After an error, playback restarts from the current position on a plain source from mUri,
        // with caching turned off.
        if (hasError) {
            hasError = false;
            mDownloading = false;
            long position = 0;
            try {
                position = player.getCurrentPosition();
            } catch(Exception e) {
                e.printStackTrace();
            }
            prepareSource(mUri, false);
            player.seekTo(position);
            player.setPlayWhenReady(true);

            startPlayback();
        } else {
            // Otherwise this toggles on playWhenReady, and a pause from here counts as a user
            // pause.
            if (player.getPlayWhenReady()) {
                pauseVideo();
                pausedByUser = true;
            } else {
                playVideo();
            }
        }
    }

    public void playVideo() {
        player.setPlayWhenReady(true);
        notifyVideoPlay();
        reportProgress();
        pausedByUser = false;
    }

    public void pauseVideo() {
        player.setPlayWhenReady(false);
        notifyVideoPause();
    }

    /**
     * Allows one seek at a time: seekManual drops requests until onSeekProcessed sets this back to
     * true.
     */
    private boolean seekable = true;

    public void seekManual(long position) {
        if (!seekable) return;
        seekable = false;
        if (player != null) {
            // While caching, the target is capped so it stays within the downloaded part.
            if (mDownloading) {
                long pos = getMaxSeekTime(position);
                player.seekTo(pos);
            } else {
                player.seekTo(position);
            }
        }
    }

    /**
     * Maps cached bytes to playable time. Example: duration 60000 ms, length 10,000,000 bytes,
     * 4,000,000 cached gives 24000 ms; a request for 30000 returns 19000 (5 s margin), and one for
     * 3000 returns 0. A fully cached file returns pos unchanged; an unknown duration or length
     * returns 0.
     */
    public long getMaxSeekTime(long pos) {
        long duration = player.getDuration();
        if (duration <= 0) {
            return 0;
        }

        int vLength = mContentLength;
        if (vLength <= 0) {
            return 0;
        }

        long len = 0;
        // Falls back to the file at mLocalFile when there is no open cache handle.
        if(mCacheFile != null) {
            try {
                len = mCacheFile.length();
            } catch(IOException e) {
                e.printStackTrace();
            }
        } else {
            File tmpFile = new File(mLocalFile);
            if (tmpFile.exists()) {
                len = tmpFile.length();
            }
        }

        if (len == vLength) {
            return pos;
        }

        long downloadedTime = (int) (len * duration / vLength);

        long max = pos > downloadedTime ? downloadedTime : pos;

        return Math.max(0, max - 5000);
    }

    private void handleSocketEvent(final int event, final int size) {
        // Runs on mHandler. For event 0, size is the content length; event 1 is ignored; any other
        // event, such as 3 from a failed probe, clears pending work and reports an error.
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (event == 0) {
                    mContentLength = size;
                    String cacheFilePath = getTempFilePath(mLocalFile);
                    File tmpFile = new File(cacheFilePath);
                    if (tmpFile.exists()) {
                        // A temp file of exactly the content length is complete. If the rename
                        // fails, mUri keeps its earlier value, but the source is still reloaded.
                        if (tmpFile.length() == mContentLength) {
                            // download complete. rename to final avail file.
                            if (tmpFile.renameTo(new File(mLocalFile))) {
                                mUri = Uri.fromFile(new File(mLocalFile));
                            }
                            loadCurrentUri();
                            startPlayback();
                        } else {
                            // A temp file longer than the content length is deleted before
                            // fetching again.
                            if (tmpFile.length() > mContentLength) {
                                tmpFile.delete();
                            }
                            resolveRemoteAddress();
                        }
                    } else {
                        resolveRemoteAddress();
                    }
                } else if (event != 1) {
                    mHandler.removeCallbacksAndMessages(null);
                    notifyError();
                }
            }
        });
    }

    private void fetchContentLength() {
        // 3 is sent when no attempt yields a positive length; 0 is sent on success.
        int event = 3;
        final int retryCount = 3;
        int len = 0;
        int currentTime = 0;
        HttpURLConnection conn = null;
        try {
            // Up to three attempts; getContentLength returns -1 when unknown, and an exception
            // ends the retries early.
            while (currentTime < retryCount && len <= 0) {
                URL url = new URL(mUri.toString());
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(20000);
                conn.setReadTimeout(30000);
                conn.setRequestProperty("RANGE", "bytes=0-");
                len = conn.getContentLength();
                if (len <= 0) {
                    conn.disconnect();
                }
                currentTime ++;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
            try {
                finalize();
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        if (len > 0) {
            event = 0;
        }
        handleSocketEvent(event, len);
    }

    public void setLocalFile(String localFile) {
        // An empty path is ignored. Otherwise caching and the proxy stop, and mDataChanged tells
        // onResume to leave the new source's position alone.
        if (TextUtils.isEmpty(localFile))
            return;
        mDownloading = false;
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mDataChanged = true;
        mLocalFile = localFile;
        File file = new File(localFile);
        // If the file does not exist, mUri stays as it was but is still reloaded from 0.
        if (file.exists()) {
            mUri = Uri.fromFile(file);
        }
        player.setPlayWhenReady(false);
        loadCurrentUri();
        startPlayback();
        player.seekTo(0);
    }

    public void setVideoUri(String localVideo, String remoteVideo) {
        // Needs a remote URL. mUri is always set to it, even when the local file exists;
        // localVideo is kept only as mLocalFile.
        if (TextUtils.isEmpty(remoteVideo)) {
            return;
        }
        mDownloading = false;
        if (mServerSocket != null) {
            try {
                mServerSocket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        mDataChanged = true;
        mLocalFile = localVideo;
        mUri = Uri.parse(remoteVideo);
        player.setPlayWhenReady(false);
        loadCurrentUri();
        startPlayback();
        player.seekTo(0);
    }

    /**
     * Returns a new DataSource factory.
     */
    private DataSource.Factory buildDataSourceFactory() {
        // DefaultDataSourceFactory serves both file and http URIs; its user agent is built from
        // "btime".
        return new DefaultDataSourceFactory(
                mContext,
                Util.getUserAgent(mContext, "btime"),
                new DefaultBandwidthMeter());
    }

    public void setStatusChangeListener(SimpleBaseVideoPlayer.OnPlayerStatusChangeListener
                                                statusChangeListener) {
        // Only one listener is held; a new one replaces the old, and null silences all events.
        this.statusChangeListener = statusChangeListener;
    }

    private void notifyPrepare() {
        if (statusChangeListener != null) {
            statusChangeListener.onPrepare();
        }
    }

    private void notifyReady() {
        if (statusChangeListener != null) {
            statusChangeListener.onReady();
        }
    }

    private void notifyError() {
        if (statusChangeListener != null) {
            statusChangeListener.onError();
        }
    }

    private void notifyVideoPlay() {
        if (statusChangeListener != null) {
            statusChangeListener.onVideoPlay();
        }
    }

    private void notifyVideoPause() {
        if (statusChangeListener != null) {
            statusChangeListener.onVideoPause();
        }
    }

    private void notifyPlayComplete() {
        if (statusChangeListener != null) {
            statusChangeListener.onPlayComplete();
        }
    }

    private void notifyBuffer(long hasBuffered, long totalToBuffer) {
        if (statusChangeListener != null) {
            statusChangeListener.onBuffer(hasBuffered, totalToBuffer);
        }
    }

    private void notifyProgress(long progressed, long total) {
        if (statusChangeListener != null) {
            statusChangeListener.onProgress(progressed, total);
        }
    }

    public void setDragging(boolean dragging) {
        // Read by reportProgress and by the end-of-stream handler in initPlayer.
        this.dragging = dragging;
    }

    public boolean isPlayWhenReady() {
        return player != null ? player.getPlayWhenReady() : false;
    }
}
