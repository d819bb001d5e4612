/*
 * Plays one audio clip at a time, either from a local file or after downloading it from a URL into
 * that local path, and reports state and position to listeners. startPlay either plays the
 * existing file or calls startDownload. The download callback is posted back through the handler
 * to onDownloadResult, which calls playLocalFile once the expected file arrives. playLocalFile
 * builds a fresh MediaPlayer, restores a per-item position from seekCache keyed by an id taken
 * from the tag, and starts a 500 ms tick loop that feeds onPosition. stopPlay tears down the
 * download, the player and the ticks, then clears the tag.
 */
package com.dw.btime.media;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.dw.btime.CommentBaseActivity;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.engine.DownloadFileThread;
import com.dw.btime.engine.ErrorCode;
import com.dw.btime.event.EventPostListBaseActivity;
import com.dw.btime.fragment.ActiListFragment;
import com.dw.btime.litclass.LitClassActDetailBaseActivity;
import com.dw.btime.usermsg.DynamicNotificationBaseActivity;
import com.dw.btime.view.AudioHolder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.HashMap;

public class AudioPlayer {
    /**
     * isPlaying counts STATE_DOWNLOADING as playing, so only idle and pause count as stopped.
     */
    public static final int STATE_IDLE = 0;
    public static final int STATE_DOWNLOADING = 1;
    public static final int STATE_PLAYING = 2;
    public static final int STATE_PAUSE = 3;

    /**
     * Non-null only while a download started by startDownload is in flight; stopPlay cancels it
     * and onDownloadResult clears it.
     */
    private DownloadFileThread downloadThread = null;
    /**
     * Replaced each time playLocalFile gets a new player started, with the previous one released;
     * stopPlay and replay release it and set it to null.
     */
    private MediaPlayer mediaPlayer = null;
    private int playState = STATE_IDLE;
    private OnStateChangedListener stateListener;
    private OnErrorListener errorListener;
    private OnAutoPlayListener autoPlayListener;
    /**
     * Set by startPlay; onDownloadResult compares the finished path against it to drop stale
     * downloads, and replay reuses it.
     */
    private String filePath = null;
    private String fileUrl = null;
    /**
     * The runtime type of this caller object decides which of its id fields keys seekCache;
     * stopPlay returns it and then clears it.
     */
    private Object tag = null;

    /**
     * When true, completion hands off to autoPlayListener instead of resetting the item's position
     * and stopping.
     */
    private boolean autoPlay;
    /**
     * Used both for the focus request and for the MediaPlayer's stream, so a change only affects
     * the next playLocalFile.
     */
    private int streamType = AudioManager.STREAM_MUSIC;

    private AudioManager audioManager;

    //记录阅读进度
    private HashMap<Long, Integer> seekCache;
    /**
     * Only a permanent loss reacts, and only by giving focus back; playback is not paused or
     * ducked on any focus change.
     */
    private AudioManager.OnAudioFocusChangeListener focusListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            switch (focusChange) {
                case AudioManager.AUDIOFOCUS_GAIN:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS:
                    abandonAudioFocus();
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                    break;
                case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                    break;
            }
        }
    };

    /**
     * A Handler built without a Looper argument binds to the constructing thread's looper, so
     * download results and progress ticks run on that thread.
     */
    private Handler handler = new PlayHandler(this);

    /**
     * Holds the player weakly so that delayed tick messages still queued do not keep a discarded
     * AudioPlayer reachable; once it is collected, messages are dropped.
     */
    static class PlayHandler extends Handler {
        private final WeakReference<AudioPlayer> playerRef;

        PlayHandler(AudioPlayer player) {
            playerRef = new WeakReference<>(player);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioPlayer player = playerRef.get();
            if (player != null) {
                player.handleProgressTick(msg);
            }
        }
    }

    /**
     * 语音播放状态发生变化
     */
    public interface OnStateChangedListener {
        /**
         * In stopPlay, refresh is true when finishing or when the new state is pause; elsewhere it
         * is always true.
         */
        void onStateChanged(int state, boolean refresh);

        /**
         * Receives the player's current position in milliseconds on each tick while playing, and 0
         * right after playback starts.
         */
        void onPosition(int position);
    }

    /**
     * 语音自动播放 获取自动播放的音频信息
     */
    public interface OnAutoPlayListener {
        void onAutoPlayNext();
    }

    /**
     * 语音播放出错
     */
    public interface OnErrorListener {
        /**
         * Gets 100 for local playback failures or a missing file with no URL, and the download's
         * own code when ErrorCode.isError accepts it.
         */
        void onError(int error);
    }

    public void setOnStateChangedListener(OnStateChangedListener stateListener) {
        this.stateListener = stateListener;
    }

    public void setOnErrorListener(OnErrorListener errorListener) {
        this.errorListener = errorListener;
    }

    public void setOnAutoPlayListener(OnAutoPlayListener autoPlayListener) {
        this.autoPlayListener = autoPlayListener;
    }

    /**
     * 申请焦点
     */
    private boolean requestAudioFocus() {
        // audioManager is created lazily in playLocalFile, so this returns false before the first
        // playback; the request asks for transient focus.
        if (audioManager != null) {
            int state = audioManager.requestAudioFocus(focusListener, streamType, AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            return state == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
        }
        return false;
    }

    /**
     * 释放焦点
     */
    private void abandonAudioFocus() {
        if (audioManager != null && focusListener != null) {
            audioManager.abandonAudioFocus(focusListener);
        }
    }

    /**
     * Focus is requested before preparing, and prepare() runs synchronously on the calling thread.
     * Any exception releases the new player, reports 100 and returns to idle. Error and completion
     * listeners are attached only after start succeeds.
     */
    private void playLocalFile(String filePath) {
        Context context = BTEngine.singleton().getContext();
        // Without the engine context no AudioManager can be obtained, so the call returns with
        // playState unchanged, which stays downloading when reached from onDownloadResult.
        if (context == null) {
            return;
        }
        if (audioManager == null) {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        }
        requestAudioFocus();
        MediaPlayer mp = new MediaPlayer();
        try {
            mp.setAudioStreamType(streamType);
            mp.setDataSource(filePath);
            mp.prepare();
            //恢复播放进度
            if (tag != null && seekCache != null) {
                if (tag instanceof DynamicNotificationBaseActivity.DynamicAudioHolder) {
                    long actId = ((DynamicNotificationBaseActivity.DynamicAudioHolder) tag).index;
                    if (seekCache.containsKey(actId) && seekCache.get(actId) > 0) {
                        mp.seekTo(seekCache.get(actId));
                    }
                } else if (tag instanceof EventPostListBaseActivity.EventAudioHolder) {
                    if (seekCache.containsKey(((EventPostListBaseActivity.EventAudioHolder) tag).id)
                            && seekCache.get(((EventPostListBaseActivity.EventAudioHolder) tag).id) > 0) {
                        mp.seekTo(seekCache.get(((EventPostListBaseActivity.EventAudioHolder) tag).id));
                    }
                } else if (tag instanceof ActiListFragment.ActiAudioHolder) {
                    if (seekCache.containsKey(((ActiListFragment.ActiAudioHolder) tag).id)
                            && seekCache.get(((ActiListFragment.ActiAudioHolder) tag).id) > 0) {
                        mp.seekTo(seekCache.get(((ActiListFragment.ActiAudioHolder) tag).id));
                    }
                } else if (tag instanceof AudioHolder) {
                    if (seekCache.containsKey(((AudioHolder) tag).id)
                            && seekCache.get(((AudioHolder) tag).id) > 0) {
                        mp.seekTo(seekCache.get(((AudioHolder) tag).id));
                    }
                } else if (tag instanceof CommentBaseActivity.AudioHolder) {
                    if (seekCache.containsKey(((CommentBaseActivity.AudioHolder) tag).actId)
                            && seekCache.get(((CommentBaseActivity.AudioHolder) tag).actId) > 0) {
                        mp.seekTo(seekCache.get(((CommentBaseActivity.AudioHolder) tag).actId));
                    }
                } else if (tag instanceof LitClassActDetailBaseActivity.AudioHolder) {
                    // Homework holders all share the fixed key -10000L instead of their actId,
                    // here and in both reset paths.
                    if (((LitClassActDetailBaseActivity.AudioHolder) tag).isHomework) {
                        if (seekCache.containsKey(-10000L) && seekCache.get(-10000L) > 0) {
                            mp.seekTo(seekCache.get(-10000L));
                        }
                    } else {
                        if (seekCache.containsKey(((LitClassActDetailBaseActivity.AudioHolder) tag).actId)
                                && seekCache.get(((LitClassActDetailBaseActivity.AudioHolder) tag).actId) > 0) {
                            mp.seekTo(seekCache.get(((LitClassActDetailBaseActivity.AudioHolder) tag).actId));
                        }
                    }
                }
            }
            mp.start();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            abandonAudioFocus();
            mp.reset();
            mp.release();
            if (errorListener != null) {
                errorListener.onError(100);
            }
            playState = STATE_IDLE;
            if (stateListener != null) {
                stateListener.onStateChanged(playState, true);
            }
            return;
        } catch (SecurityException e) {
            e.printStackTrace();
            abandonAudioFocus();
            mp.reset();
            mp.release();
            if (errorListener != null) {
                errorListener.onError(100);
            }
            playState = STATE_IDLE;
            if (stateListener != null) {
                stateListener.onStateChanged(playState, true);
            }
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            abandonAudioFocus();
            mp.reset();
            mp.release();
            if (errorListener != null) {
                errorListener.onError(100);
            }
            playState = STATE_IDLE;
            if (stateListener != null) {
                stateListener.onStateChanged(playState, true);
            }
            return;
        } catch (IOException e) {
            e.printStackTrace();
            // Deleting the unreadable file means the next startPlay for this path finds no file
            // and downloads it again if a URL is given.
            new File(filePath).delete();
            abandonAudioFocus();
            mp.reset();
            mp.release();
            if (errorListener != null) {
                errorListener.onError(100);
            }
            playState = STATE_IDLE;
            if (stateListener != null) {
                stateListener.onStateChanged(playState, true);
            }
            return;
        } catch (Throwable e) {
            mp.reset();
            mp.release();
            if (errorListener != null) {
                errorListener.onError(100);
            }
            playState = STATE_IDLE;
            if (stateListener != null) {
                stateListener.onStateChanged(playState, true);
            }
            return;
        }
        // A playback error after start goes through stopPlay(true), which also resets this item's
        // cached position to 0 and ends in idle.
        mp.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                abandonAudioFocus();
                if (errorListener != null) {
                    errorListener.onError(100);
                }
                stopPlay(true);
                return true;
            }
        });
        mp.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // Without autoPlay, the item's position is reset to 0 so the next play starts
                // over, then stopPlay(true) goes idle; with autoPlay, playState is left as it is
                // for the listener.
                if (!autoPlay) {
                    //多次听播放完毕后重置播放进度
                    if (tag == null) {
                        // no holder, nothing to reset
                    } else if (tag instanceof DynamicNotificationBaseActivity.DynamicAudioHolder) {
                        updateSeekCache(0, ((DynamicNotificationBaseActivity.DynamicAudioHolder) tag).index);
                    } else if (tag instanceof EventPostListBaseActivity.EventAudioHolder) {
                        updateSeekCache(0, ((EventPostListBaseActivity.EventAudioHolder) tag).id);
                    } else if (tag instanceof ActiListFragment.ActiAudioHolder) {
                        updateSeekCache(0, ((ActiListFragment.ActiAudioHolder) tag).id);
                    } else if (tag instanceof AudioHolder) {
                        updateSeekCache(0, ((AudioHolder) tag).id);
                    } else if (tag instanceof CommentBaseActivity.AudioHolder) {
                        updateSeekCache(0, ((CommentBaseActivity.AudioHolder) tag).actId);
                    } else if (tag instanceof LitClassActDetailBaseActivity.AudioHolder) {
                        if (((LitClassActDetailBaseActivity.AudioHolder) tag).isHomework) {
                            updateSeekCache(0, -10000L);
                        } else {
                            updateSeekCache(0, ((LitClassActDetailBaseActivity.AudioHolder) tag).actId);
                        }
                    }
                    stopPlay(true);
                } else if (autoPlayListener != null) {
                    autoPlayListener.onAutoPlayNext();
                }
            }
        });

        // Any player left over from an earlier call is released only after the new one has
        // started.
        if (this.mediaPlayer != null) {
            this.mediaPlayer.release();
        }
        this.mediaPlayer = mp;
        // Starts the tick loop: message 100 reschedules itself in handleProgressTick every 500 ms
        // until stopPlay removes it.
        Message msg = handler.obtainMessage(100);
        handler.sendMessageDelayed(msg, 500);

        playState = STATE_PLAYING;
        if (stateListener != null) {
            stateListener.onStateChanged(playState, true);
        }
        if (stateListener != null) {
            stateListener.onPosition(0);
        }
    }

    /**
     * Discards the current player and plays filePath again, restoring the cached position. Nothing
     * plays if the file is gone, and no download is attempted.
     */
    public void replay() {
        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            this.mediaPlayer.release();
            this.mediaPlayer = null;
        }
        if (TextUtils.isEmpty(filePath)) {
            return;
        }
        File file = new File(filePath);
        if (file.exists()) {
            playLocalFile(filePath);
        }
    }

    /**
     * If the finished path differs from the current filePath, for example after switching items
     * mid-download, the result is ignored and a download for the current file starts while still
     * downloading. A matching result only plays when playState is still downloading, so a stop
     * during the download discards it.
     */
    private void onDownloadResult(int errorCode, String localPath) {
        downloadThread = null;
        if (localPath == null || !localPath.equals(filePath)) {
            if (playState == STATE_DOWNLOADING && fileUrl != null) {
                startDownload(filePath, fileUrl);
            }
            return;
        }
        if (playState != STATE_DOWNLOADING) {
            return;
        }
        if (errorCode == 0) {
            playLocalFile(localPath);
        } else {
            // Non-zero codes that ErrorCode.isError rejects still end in idle, but without an
            // error callback.
            if (ErrorCode.isError(errorCode)) {
                if (errorListener != null) {
                    errorListener.onError(errorCode);
                }
            }
            playState = STATE_IDLE;
            if (stateListener != null) {
                stateListener.onStateChanged(playState, true);
            }
        }
        downloadThread = null;
    }

    /**
     * Only one download thread runs at a time. If one exists, only the state is set to
     * downloading, and its result later triggers the restart logic in onDownloadResult.
     */
    private void startDownload(String localPath, String url) {
        if (downloadThread == null) {
            DownloadFileThread.OnDownloadListener listener = new DownloadFileThread.OnDownloadListener() {
                @Override
                public void onProgress(String url, String localPath, int progress, int size) {
                }

                @Override
                public void onDownload(final int errorCode, Bitmap bmp, String url, final String localPath) {
                    // Posting moves the result off the download thread onto the handler's thread,
                    // where playState and mediaPlayer are handled.
                    if (handler != null) {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                onDownloadResult(errorCode, localPath);
                            }
                        });
                    }
                }
            };
            downloadThread = new DownloadFileThread(url, localPath, false, listener);
            downloadThread.start();
        }
        playState = STATE_DOWNLOADING;
        if (stateListener != null) {
            stateListener.onStateChanged(playState, true);
        }
    }

    public Object getTag() {
        return tag;
    }

    public int getPlayState() {
        return playState;
    }

    public boolean isPlaying() {
        return playState != STATE_IDLE && playState != STATE_PAUSE;
    }

    public boolean isPaused() {
        return playState == STATE_PAUSE;
    }

    public void setAudioStreamType(int streamType) {
        this.streamType = streamType;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }
    /**
     * Ignored while downloading or playing, so callers must stop first. From pause it starts a new
     * playback rather than resuming; startFromPaused resumes. With no file and no URL it reports
     * 100 and leaves the state unchanged.
     */
    public void startPlay(String filePath, String fileUrl, Object tag) {
        if (playState != STATE_IDLE && playState != STATE_PAUSE) {
            return;
        }
        this.filePath = filePath;
        this.fileUrl = fileUrl;
        this.tag = tag;
        // filePath must be non-null here, since it is wrapped in a File before any check.
        File file = new File(this.filePath);
        if (file.exists()) {
            playLocalFile(this.filePath);
        } else {
            if (this.fileUrl == null) {
                if (errorListener != null) {
                    errorListener.onError(100);
                }
                return;
            }
            startDownload(this.filePath, this.fileUrl);
        }
    }

    /**
     * Sets pause even with no player. Ticks keep running, but onPosition is skipped because the
     * player is not playing.
     */
    public void pausePlay() {
        if (mediaPlayer != null) {
            mediaPlayer.pause();
        }
        playState = STATE_PAUSE;
        if (stateListener != null) {
            stateListener.onStateChanged(playState, true);
        }
    }

    /**
     * If stopPlay already released the player, resuming is impossible and the state falls back to
     * idle, so the caller must startPlay again.
     */
    public void startFromPaused() {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(mediaPlayer.getCurrentPosition());
            mediaPlayer.start();
            playState = STATE_PLAYING;
        } else {
            playState = STATE_IDLE;
        }
        if (stateListener != null) {
            stateListener.onStateChanged(playState, true);
        }
    }

    /**
     * The key must match the id that playLocalFile reads for the tag's type, or -10000L for
     * homework holders; the map is created on first use.
     */
    public void updateSeekCache(int progress, long actId) {
        if (seekCache == null) {
            seekCache = new HashMap<>();
        }
        seekCache.put(actId, progress);
    }

    public void seekTo(int progress) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(progress);
        }
    }

    /**
     * Returns the tag held before the call so callers can refresh the matching item. When already
     * idle it only clears the tag, without touching listeners or the cache.
     */
    public Object stopPlay(boolean finish) {
        abandonAudioFocus();
        Object tag = this.tag;

        if (playState == STATE_IDLE) {
            this.tag = null;
            return tag;
        }
        if (downloadThread != null) {
            downloadThread.cancel();
            downloadThread = null;
        }

        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }

        // Removing all messages stops the tick loop and also drops any posted download result that
        // has not run yet.
        if (handler != null) {
            handler.removeMessages(100);
            handler.removeCallbacksAndMessages(null);
        }
        // Example: stopPlay(false) while playing gives pause with refresh true, though the player
        // is released; stopPlay(false) while downloading gives idle with refresh false.
        if (playState == STATE_PLAYING && !finish) {
            playState = STATE_PAUSE;
        } else {
            playState = STATE_IDLE;
        }
        if (stateListener != null) {
            stateListener.onStateChanged(playState, finish || playState == STATE_PAUSE);
        }

        //记录阅读进度
        if (tag != null && finish) {
            if (tag instanceof DynamicNotificationBaseActivity.DynamicAudioHolder) {
                long actId = ((DynamicNotificationBaseActivity.DynamicAudioHolder) tag).index;
                updateSeekCache(0, actId);
            } else if (tag instanceof EventPostListBaseActivity.EventAudioHolder) {
                long actId = ((EventPostListBaseActivity.EventAudioHolder) tag).id;
                updateSeekCache(0, actId);
            } else if (tag instanceof ActiListFragment.ActiAudioHolder) {
                long actId = ((ActiListFragment.ActiAudioHolder) tag).id;
                updateSeekCache(0, actId);
            } else if (tag instanceof AudioHolder) {
                long actId = ((AudioHolder) tag).id;
                updateSeekCache(0, actId);
            } else if (tag instanceof CommentBaseActivity.AudioHolder) {
                long actId = ((CommentBaseActivity.AudioHolder) tag).actId;
                updateSeekCache(0, actId);
            } else if (tag instanceof LitClassActDetailBaseActivity.AudioHolder) {
                if (((LitClassActDetailBaseActivity.AudioHolder) tag).isHomework) {
                    updateSeekCache(0, -10000L);
                } else {
                    long actId = ((LitClassActDetailBaseActivity.AudioHolder) tag).actId;
                    updateSeekCache(0, actId);
                }
            }
        }
        this.tag = null;
        return tag;
    }

    /**
     * Reschedules on every tick regardless of state, so the loop runs through pauses until
     * stopPlay removes message 100.
     */
    private void handleProgressTick(Message msg) {
        if (msg.what == 100) {
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                int progress = mediaPlayer.getCurrentPosition();
                if (stateListener != null) {
                    stateListener.onPosition(progress);
                }
            }
            Message newMsg = handler.obtainMessage(100);
            handler.sendMessageDelayed(newMsg, 500);
        }
    }

    public void clearSeekProgress(){
        if (seekCache != null) {
            seekCache.clear();
        }
    }
    /**
     * Returns 0 when there is no map, no entry, or an entry of 0 or below, matching the "positive
     * only" rule used when restoring.
     */
    public int getSeekPosByActId(long actId) {
        int pos = 0;
        if (seekCache != null && seekCache.containsKey(actId)
                && seekCache.get(actId) > 0) {
            pos = seekCache.get(actId);
        }
        return pos;
    }
}
