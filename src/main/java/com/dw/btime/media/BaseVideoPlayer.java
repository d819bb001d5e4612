/*
 * Hosts a video inside the screen's video_content container: it adds the subclass's video view and
 * then the controls on top of it. It keeps the state that the subclasses share, namely a position
 * to resume at, whether to play on resume, and whether the video has ended. Subclasses open the
 * source and call back onVideoPrepared, onVideoCompleted or onVideoError; this class then seeks,
 * starts the video and updates the controls. Pause, resume, saved state, media keys and the
 * controls' own requests all go through the same start, pause and seekTo, and while playing, a
 * runnable on the main-thread handler refreshes the shown times every 500 ms.
 */
package com.dw.btime.media;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.core.utils.FileUtils;
import com.dw.btime.view.VideoActionBar;

/**
 * Plays one video inside the screen's video_content with the controls over it: plays the local
 * file when it exists, else the uri or url; keeps the position across pause/resume and saved
 * state; reports errors to the screen. Subclasses drive the platform player.
 */
public abstract class BaseVideoPlayer implements ControllerOverlay.Listener {

    public interface OnVideoPlayErrorListener {
        void onVideoPlayError(int what, int extra);
    }

    private static final String KEY_POSITION = "video_position";

    protected final Context mContext;
    protected final ViewGroup mContainer;
    protected final VideoControllerOverlay mController;
    protected final Handler mHandler = new Handler(Looper.getMainLooper());
    /**
     * When this is false, an ended video ignores play/pause and stays ended.
     */
    protected final boolean mCanReplay;
    protected int mVideoWidth;
    protected int mVideoHeight;
    private OnVideoPlayErrorListener mErrorListener;
    /**
     * The position to seek to at the next prepare or resume; it is cleared when prepare uses it or
     * when a new source is set.
     */
    private int mResumePosition;
    /**
     * It starts true so that a newly prepared video plays at once; onPause sets it to whether the
     * video was playing.
     */
    private boolean mPlayOnResume = true;
    /**
     * Set at completion. It keeps onResume from starting the video and makes play/pause restart
     * from 0.
     */
    private boolean mEnded;

    private final Runnable mProgressRunnable = new Runnable() {
        @Override
        public void run() {
            mController.setTimes(getCurrentPosition(), getDuration());
            // Reschedules only while playing, so a post made during a pause or after the end
            // refreshes once.
            if (isPlaying()) {
                mHandler.postDelayed(this, 500);
            }
        }
    };

    public BaseVideoPlayer(View rootView, Context context, Uri videoUri, Bundle savedInstanceState, boolean canReplay,
                           String localFile, boolean needDownload, long fileLength, int width, int height,
                           TextView editView, ControllerOverlay.OnActionListener actionListener) {
        mContext = context;
        mCanReplay = canReplay;
        mVideoWidth = width;
        mVideoHeight = height;
        // video_content must exist in rootView and must be a ViewGroup, or construction throws.
        mContainer = (ViewGroup) rootView.findViewById(R.id.video_content);
        // createVideoView and openVideo run from this constructor, before the subclass's field
        // initializers run, so subclass code there must not rely on its own fields.
        mContainer.addView(createVideoView(context), new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mController = new VideoControllerOverlay(context, actionListener);
        mController.setListener(this);
        // The controls are added after the video view so that they draw over it.
        mContainer.addView(mController, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        if (savedInstanceState != null) {
            // A restored position is applied once the video is prepared.
            mResumePosition = savedInstanceState.getInt(KEY_POSITION, 0);
        }
        // An existing local file is preferred over the uri; with neither, nothing is opened.
        if (FileUtils.isFileExist(localFile)) {
            play(localFile, null);
        } else if (videoUri != null) {
            play(null, videoUri);
        }
    }

    /** The view the video is drawn on, added to video_content below the controls. */
    protected abstract View createVideoView(Context context);

    /** Opens and starts the file path (when given) or the uri. */
    protected abstract void openVideo(String path, Uri uri);

    protected abstract void start();

    protected abstract void pause();

    protected abstract boolean isPlaying();

    protected abstract void seekTo(int msec);

    protected abstract int getCurrentPosition();

    protected abstract int getDuration();

    protected abstract void release();

    /** Called when the video played to its end. */
    public void onCompletion() {
    }

    private void play(String path, Uri uri) {
        // Each new source clears the ended flag and shows loading until onVideoPrepared.
        mEnded = false;
        mController.showLoading();
        openVideo(path, uri);
    }

    /** Subclasses call this once the video is ready. */
    protected void onVideoPrepared() {
        // The seek comes before start so that playback begins at the saved point; clearing the
        // value keeps a later prepare from seeking again.
        if (mResumePosition > 0) {
            seekTo(mResumePosition);
            mResumePosition = 0;
        }
        if (mPlayOnResume) {
            start();
            mController.showPlaying();
            mHandler.post(mProgressRunnable);
        } else {
            mController.showPaused();
        }
    }

    /** Subclasses call this when the video played to its end. */
    protected void onVideoCompleted() {
        mEnded = true;
        mHandler.removeCallbacks(mProgressRunnable);
        // Both times are set to the duration, so the bar shows full at the end.
        mController.setTimes(getDuration(), getDuration());
        mController.showEnded();
        onCompletion();
    }

    /** Subclasses call this on a player error. */
    protected void onVideoError(int what, int extra) {
        // Progress refreshes stop; the controls are left as they are and the listener decides what
        // to show.
        mHandler.removeCallbacks(mProgressRunnable);
        if (mErrorListener != null) {
            mErrorListener.onVideoPlayError(what, extra);
        }
    }

    public void setVideoPlayErrorListener(OnVideoPlayErrorListener listener) {
        mErrorListener = listener;
    }

    public void setLocalFile(String localFile) {
        setLocalFile(localFile, mVideoWidth, mVideoHeight);
    }

    public void setLocalFile(String localFile, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        // A new source starts from its beginning, not from the old position.
        mResumePosition = 0;
        play(localFile, null);
    }

    public void setVideoUri(String localFile, String url) {
        setVideoUri(localFile, url, mVideoWidth, mVideoHeight);
    }

    public void setVideoUri(String localFile, String url, int width, int height) {
        mVideoWidth = width;
        mVideoHeight = height;
        mResumePosition = 0;
        // If the file is missing and the url is empty, no new source is opened and the current
        // video goes on.
        if (FileUtils.isFileExist(localFile)) {
            play(localFile, null);
        } else if (!TextUtils.isEmpty(url)) {
            play(null, Uri.parse(url));
        }
    }

    /** With auto rotation off the rotate button is offered. */
    public void autoRotation(boolean enabled) {
        mController.setRotateVisible(!enabled);
    }

    public void allowDelete(boolean allow) {
        mController.setDeleteVisible(allow);
    }

    public void setMoreBtnVisible(boolean visible) {
        mController.setMoreVisible(visible);
    }

    public void onPause() {
        // Both values are read before pause, because isPlaying is false afterward.
        mPlayOnResume = isPlaying();
        mResumePosition = getCurrentPosition();
        pause();
        mHandler.removeCallbacks(mProgressRunnable);
        mController.showPaused();
    }

    public void onResume() {
        // A video the user paused, or one that has ended, stays as it is. mResumePosition is not
        // cleared here, so every resume seeks to the position taken at the last onPause.
        if (mPlayOnResume && !mEnded) {
            if (mResumePosition > 0) {
                seekTo(mResumePosition);
            }
            start();
            mController.showPlaying();
            mHandler.post(mProgressRunnable);
        }
    }

    public void onSaveInstanceState(Bundle outState) {
        // Saved under video_position and read back by the constructor.
        outState.putInt(KEY_POSITION, getCurrentPosition());
    }

    public void onDestroy() {
        // Drops every pending runnable on this handler before the player is freed, so no refresh
        // reads from a released player.
        mHandler.removeCallbacksAndMessages(null);
        release();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_HEADSETHOOK:
            case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                // Toggles only on the first press; repeats from a held key are consumed without
                // toggling.
                if (event.getRepeatCount() == 0) {
                    onPlayPause();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PLAY:
                // The play and pause keys act only when they would change the state, so a repeat
                // does nothing.
                if (!isPlaying()) {
                    onPlayPause();
                }
                return true;
            case KeyEvent.KEYCODE_MEDIA_PAUSE:
                if (isPlaying()) {
                    onPlayPause();
                }
                return true;
            default:
                return false;
        }
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Consumes the release of the same keys that onKeyDown handles.
        return keyCode == KeyEvent.KEYCODE_HEADSETHOOK || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE
                || keyCode == KeyEvent.KEYCODE_MEDIA_PLAY || keyCode == KeyEvent.KEYCODE_MEDIA_PAUSE;
    }

    public void showTimeBar() {
        mController.setTimeBarVisible(true);
    }

    public boolean isTimeBarvisible() {
        return mController.isTimeBarVisible();
    }

    /** Hides the time bar and shows the action bar in its place. */
    public void startTimeBarAnimation(VideoActionBar actionBar) {
        mController.setTimeBarVisible(false);
        actionBar.showActionBar();
    }

    public void hideByConfigChanged() {
        mController.hide();
    }

    public void hideController() {
        mController.hide();
    }

    public void showController() {
        mController.show();
    }

    @Override
    public void onPlayPause() {
        if (isPlaying()) {
            pause();
            mHandler.removeCallbacks(mProgressRunnable);
            mController.showPaused();
        } else {
            // After the end, nothing happens without replay; with replay, playback restarts from
            // 0.
            if (mEnded) {
                if (!mCanReplay) {
                    return;
                }
                mEnded = false;
                seekTo(0);
            }
            start();
            mController.showPlaying();
            mHandler.post(mProgressRunnable);
        }
    }

    @Override
    public void onSeekStart() {
        // No refreshes run while dragging, so the shown time is not moved back under the user.
        mHandler.removeCallbacks(mProgressRunnable);
    }

    @Override
    public void onSeekEnd(int time) {
        // Seeking after the end makes the video playable again; the refresh is posted even when
        // paused, and then it runs once.
        mEnded = false;
        seekTo(time);
        mHandler.post(mProgressRunnable);
    }

    @Override
    public void onShown() {
        // The times are refreshed as the controls appear, because no refresh runs while paused.
        mController.setTimes(getCurrentPosition(), getDuration());
    }
}
