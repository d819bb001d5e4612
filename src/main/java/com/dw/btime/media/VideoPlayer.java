/*
 * Implements the base player's playback hooks on a stock VideoView, which creates and manages its
 * own MediaPlayer and drawing surface. createVideoView connects the VideoView's prepared,
 * completion and error callbacks to the base class hooks. Each control call passes straight to the
 * VideoView, with none of the prepared checks that LollipopVideoPlayer keeps.
 */
package com.dw.btime.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

/**
 * The player on a VideoView.
 */
public class VideoPlayer extends BaseVideoPlayer {
    private VideoView mVideoView;

    public VideoPlayer(View rootView, Context context, Uri videoUri, Bundle savedInstanceState, boolean canReplay,
                       String localFile, boolean needDownload, long fileLength, int width, int height,
                       TextView editView, ControllerOverlay.OnActionListener actionListener) {
        super(rootView, context, videoUri, savedInstanceState, canReplay, localFile, needDownload, fileLength,
                width, height, editView, actionListener);
    }

    @Override
    protected View createVideoView(Context context) {
        mVideoView = new VideoView(context);
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                onVideoPrepared();
            }
        });
        mVideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                onVideoCompleted();
            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                onVideoError(what, extra);
                // Returning true marks the error as handled, so the completion listener is not
                // also called.
                return true;
            }
        });
        return mVideoView;
    }

    @Override
    protected void openVideo(String path, Uri uri) {
        // A local path wins; the URI is used only when the path is null.
        if (path != null) {
            mVideoView.setVideoPath(path);
        } else {
            mVideoView.setVideoURI(uri);
        }
    }

    @Override
    protected void start() {
        mVideoView.start();
    }

    @Override
    protected void pause() {
        mVideoView.pause();
    }

    @Override
    protected boolean isPlaying() {
        return mVideoView.isPlaying();
    }

    @Override
    protected void seekTo(int msec) {
        mVideoView.seekTo(msec);
    }

    @Override
    protected int getCurrentPosition() {
        return mVideoView.getCurrentPosition();
    }

    @Override
    protected int getDuration() {
        return mVideoView.getDuration();
    }

    @Override
    protected void release() {
        // stopPlayback ends and releases the VideoView's player, so playing again needs a new
        // openVideo.
        mVideoView.stopPlayback();
    }
}
