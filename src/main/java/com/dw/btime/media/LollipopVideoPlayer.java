/*
 * Plays a video through a MediaPlayer that renders into a TextureView, and passes the video's
 * width-to-height ratio to that view. openVideo only records the path or URI. The player is built
 * in openPending once both a source and a Surface exist, so whichever of openVideo and
 * onSurfaceTextureAvailable happens second starts the load. The prepared flag is set by the async
 * prepare callback and cleared on release. It gates every playback call, so nothing reaches the
 * MediaPlayer before it is ready. Player events go to the base class hooks onVideoPrepared,
 * onVideoCompleted and onVideoError.
 */
package com.dw.btime.media;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * The player on a MediaPlayer drawing into a TextureView kept at the video's aspect ratio.
 */
public class LollipopVideoPlayer extends BaseVideoPlayer implements TextureView.SurfaceTextureListener {
    /**
     * Receives the width/height ratio from openVideo and from the player's size-change listener.
     */
    private AutoFixedTextureView mTextureView;
    private MediaPlayer mPlayer;
    /**
     * Wraps the TextureView's SurfaceTexture. It is non-null only between
     * onSurfaceTextureAvailable and onSurfaceTextureDestroyed, and its presence decides whether
     * openVideo can open at once.
     */
    private Surface mSurface;
    /**
     * Source waiting to be opened. The path wins over the URI in openPending, and both are cleared
     * once handed to the player, so a re-created surface does not reopen the video.
     */
    private String mPendingPath;
    private Uri mPendingUri;
    /**
     * True only after onPrepared for the current player; reset when a new player is built or the
     * old one is released.
     */
    private boolean mPrepared;

    public LollipopVideoPlayer(View rootView, Context context, Uri videoUri, Bundle savedInstanceState, boolean canReplay,
                               String localFile, boolean needDownload, long fileLength, int width, int height,
                               TextView editView, ControllerOverlay.OnActionListener actionListener) {
        super(rootView, context, videoUri, savedInstanceState, canReplay, localFile, needDownload, fileLength,
                width, height, editView, actionListener);
    }

    @Override
    protected View createVideoView(Context context) {
        FrameLayout frame = new FrameLayout(context);
        mTextureView = new AutoFixedTextureView(context);
        mTextureView.setSurfaceTextureListener(this);
        // Gravity.CENTER keeps the texture view in the middle of the frame if it ends up smaller
        // than the frame.
        frame.addView(mTextureView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, Gravity.CENTER));
        return frame;
    }

    @Override
    protected void openVideo(String path, Uri uri) {
        mPendingPath = path;
        mPendingUri = uri;
        // Sets the ratio from the size known up front, before any frame is decoded; for example
        // 1280 by 720 gives about 1.78. A zero dimension skips this.
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            mTextureView.setAspectRatio((float) mVideoWidth / mVideoHeight);
        }
        // With no surface yet, the open waits for onSurfaceTextureAvailable.
        if (mSurface != null) {
            openPending();
        }
    }

    private void openPending() {
        // Nothing requested yet, for example when the surface arrives before openVideo.
        if (mPendingPath == null && mPendingUri == null) {
            return;
        }
        // Any earlier player is released first, so only one MediaPlayer holds the surface.
        release();
        mPrepared = false;
        mPlayer = new MediaPlayer();
        mPlayer.setSurface(mSurface);
        mPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                mPrepared = true;
                onVideoPrepared();
            }
        });
        mPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
            @Override
            public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
                // A 0 by 0 report, meaning no video track or a size not known yet, leaves the
                // ratio unchanged.
                if (width > 0 && height > 0) {
                    mTextureView.setAspectRatio((float) width / height);
                }
            }
        });
        mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoCompleted();
            }
        });
        mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onVideoError(what, extra);
                // Returning true marks the error as handled, so MediaPlayer does not also call the
                // completion listener.
                return true;
            }
        });
        try {
            if (mPendingPath != null) {
                mPlayer.setDataSource(mPendingPath);
            } else {
                mPlayer.setDataSource(mContext, mPendingUri);
            }
            mPendingPath = null;
            mPendingUri = null;
            mPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            // A failure in setDataSource or prepareAsync is reported as MEDIA_ERROR_UNKNOWN with
            // extra 0, through the same hook as player errors.
            onVideoError(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        mSurface = new Surface(surface);
        // A player that already exists, because the surface was re-created, just gets the new
        // surface. Otherwise any pending open starts here.
        if (mPlayer != null) {
            mPlayer.setSurface(mSurface);
        } else {
            openPending();
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        if (mPlayer != null) {
            // The player is detached before the surface is released. Returning true lets the
            // TextureView release the SurfaceTexture itself.
            mPlayer.setSurface(null);
        }
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {
    }

    @Override
    protected void start() {
        // Calls made before prepare are dropped, not queued.
        if (mPlayer != null && mPrepared) {
            mPlayer.start();
        }
    }

    @Override
    protected void pause() {
        if (mPlayer != null && mPrepared && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    protected boolean isPlaying() {
        return mPlayer != null && mPrepared && mPlayer.isPlaying();
    }

    @Override
    protected void seekTo(int msec) {
        if (mPlayer != null && mPrepared) {
            mPlayer.seekTo(msec);
        }
    }

    @Override
    protected int getCurrentPosition() {
        // Reports 0 before prepare, when no player or no prepared source exists.
        return mPlayer != null && mPrepared ? mPlayer.getCurrentPosition() : 0;
    }

    @Override
    protected int getDuration() {
        return mPlayer != null && mPrepared ? mPlayer.getDuration() : 0;
    }

    @Override
    protected void release() {
        // A repeated call finds null and does nothing.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
            mPrepared = false;
        }
    }
}
