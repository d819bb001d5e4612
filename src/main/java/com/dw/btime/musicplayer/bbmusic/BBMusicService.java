/*
 * Runs playback of one audio source at a time for an owner that binds to it and registers an
 * OnBBMusicPlayerCallBack. Start intents, the stop/pause broadcast receiver, audio focus changes
 * and the player's listeners all drive one BBState field. After each change the service reports
 * the new state through the callback. Choosing what to play when starting from Stopped, or for
 * next and previous, is passed back to the callback as a control action instead of being decided
 * here. A source is loaded by playSource; its async preparation leads to onPrepared, which starts
 * the player through updatePlayback only as far as the focus state allows.
 */
package com.dw.btime.musicplayer.bbmusic;

import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.dw.btime.AliAnalytics;
import com.dw.btime.media.CacheableMediaPlayer;
import com.dw.btime.musicplayer.AudioFocusHelper;
import com.dw.btime.musicplayer.MediaButtonHelper;
import com.dw.btime.musicplayer.MusicFocusable;
import com.dw.btime.musicplayer.MusicIntentReceiver;
import com.dw.btime.util.BTLog;

import java.io.IOException;
import java.util.HashMap;

public class BBMusicService extends Service implements MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnPreparedListener,
        MediaPlayer.OnSeekCompleteListener,
        MusicFocusable {
    /**
     * Created in onCreate; acquired while an http or https source plays and released by every
     * releaseResources call.
     */
    WifiManager.WifiLock wifiLock;
    /**
     * Targets MusicIntentReceiver; used as the component of control PendingIntents and for media
     * button registration.
     */
    ComponentName componentName;
    AudioManager audioManager;

    /**
     * Null until resetPlayer first runs, and null again after releaseResources(true, ...) releases
     * it; methods that touch it check for null unless resetPlayer ran just before.
     */
    CacheableMediaPlayer mediaPlayer = null;
    AudioFocusHelper audioFocusHelper = null;
    private MusicControlReceiver controlReceiver;

    /**
     * Left and right volume while focus is lost but ducking is allowed; Focused restores 1.0.
     */
    public static final float DUCK_VOLUME = 0.1f;
    /**
     * Set by the owner; when true, starting the player and focus-loss pauses ask the callback to
     * refresh the notification. stop(true) clears it.
     */
    private boolean isForeground;
    /**
     * Set only when a focus loss interrupted active or preparing playback, so regaining focus
     * resumes that case and not a pause the user chose.
     */
    private boolean resumeOnFocus = false;

    /**
     * 当前音频焦点
     */
    enum FocusState {NoFocusNoDuck, NoFocusCanDuck, Focused}

    ;
    /**
     * Becomes Focused only when requestAudioFocus succeeds or onGainedAudioFocus runs;
     * updatePlayback reads it to pause, duck or play at full volume.
     */
    FocusState focusState = FocusState.NoFocusNoDuck;
    /**
     * Every notify helper checks this for null, so events raised before setCallback are dropped.
     */
    private OnBBMusicPlayerCallBack callback;

    /**
     * Creates the player once, with a partial wake lock and all four listeners pointing at this
     * service, or stops and resets the existing one so a new data source can be set on it.
     */
    void resetPlayer() {
        if (mediaPlayer == null) {
            mediaPlayer = new CacheableMediaPlayer();
            mediaPlayer.setWakeMode(getApplicationContext(),
                    PowerManager.PARTIAL_WAKE_LOCK);
            mediaPlayer.setOnPreparedListener(this);
            mediaPlayer.setOnCompletionListener(this);
            mediaPlayer.setErrorListener(this);
            mediaPlayer.setOnSeekCompleteListener(this);
        } else {
            mediaPlayer.stop();
            mediaPlayer.reset();
        }
    }

    @Override
    public void onCreate() {
        // An exception here is only printed; the component name and control receiver are still set
        // up afterwards.
        try {
            wifiLock = ((WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE)).createWifiLock(
                    WifiManager.WIFI_MODE_FULL, "mylock");
            audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioFocusHelper = new AudioFocusHelper(getApplicationContext(), this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        componentName = new ComponentName(this, MusicIntentReceiver.class);
        registerControlReceiver();
    }

    /**
     * 获取控制音乐的广播PendingIntent
     */
    public PendingIntent getControlMusicIntent(String action) {
        // Returns null for an empty action or if creation throws. The intent is explicit to
        // MusicIntentReceiver in this package, and because the action takes part in intent
        // matching, different actions get separate PendingIntents even with request code 0.
        if (TextUtils.isEmpty(action)) {
            return null;
        }
        Intent intent = new Intent(action);
        intent.setComponent(componentName);
        intent.setPackage(getPackageName());
        try {
            return PendingIntent.getBroadcast(getApplicationContext(), 0, intent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 注册控制音乐（stop,pause）广播
     */
    private void registerControlReceiver() {
        try {
            // The null check keeps a repeat call from registering a second receiver; registration
            // errors are ignored.
            if (controlReceiver == null) {
                controlReceiver = new MusicControlReceiver();
                IntentFilter filter = new IntentFilter();
                filter.addAction("stop_music_service");
                filter.addAction("pause_music_service");
                registerReceiver(controlReceiver, filter);
            }
        } catch (Exception e) {
        }
    }

    private void unregisterControlReceiver() {
        // Clears the field after unregistering so a second call does nothing.
        if (controlReceiver != null) {
            unregisterReceiver(controlReceiver);
            controlReceiver = null;
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Maps six action strings to the playback methods; PAUSE also asks for a notification
        // update and STOP leaves the foreground, while an empty or unknown action does nothing.
        if (intent != null) {
            final String action = intent.getAction();
            BTLog.d("BBMusicService", "onStartCommand: " + action);
            if (!TextUtils.isEmpty(action)) {
                switch (action) {
                    case "com.dw.btime.musicplayer.action.TOGGLE_PLAYBACK":
                        togglePlayback();
                        break;
                    case "com.dw.btime.musicplayer.action.PLAY":
                        play();
                        break;
                    case "com.dw.btime.musicplayer.action.PAUSE":
                        pause(true);
                        break;
                    case "com.dw.btime.musicplayer.action.NEXT":
                        playNext();
                        break;
                    case "com.dw.btime.musicplayer.action.PREV":
                        playPrevious();
                        break;
                    case "com.dw.btime.musicplayer.action.STOP":
                        stop(true);
                        break;
                    default:
                        break;
                }
            }
        }
        // Means we started the service, but don't want it to
        // restart in case it's killed.
        return Service.START_NOT_STICKY;
    }

    /**
     * 切换播放状态
     */
    private void togglePlayback() {
        // Any state other than Paused or Stopped goes to pause(false); for Completed that changes
        // nothing, because pause acts only on Playing or Preparing.
        if (BBState.Paused == state || BBState.Stopped == state) {
            play();
        } else {
            pause(false);
        }
    }

    /**
     * 播放下一曲
     */
    private void playNext() {
        //交给逻辑层做处理
        notifyControlAction("com.dw.btime.musicplayer.action.NEXT");
    }

    /**
     * 播放上一曲
     */
    private void playPrevious() {
        //交给逻辑层做处理
        notifyControlAction("com.dw.btime.musicplayer.action.PREV");
    }

    /**
     * The callback's onSeekCompleted fires later through onSeekComplete.
     */
    void seekTo(int seekPosition) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(seekPosition);
        }
    }

    /**
     * 播放音频
     */
    private void play() {
        // Focus is requested first; in any state other than Stopped or Paused, requesting focus is
        // all that happens.
        requestAudioFocus();
        if (BBState.Stopped == state) {//停止状态，交给逻辑层决定播放内容
            //交给逻辑层做处理
            notifyControlAction("com.dw.btime.musicplayer.action.PLAY");
        } else if (BBState.Paused == state) {//暂停状态的正常播放
            startPlaying();
        }
    }

    /**
     * 开始播放
     */
    void startPlaying() {
        // The state becomes Playing before the player is touched; updatePlayback then starts it
        // only when focus is not NoFocusNoDuck. The isHeld check matters because Wi-Fi locks are
        // reference counted by default, so repeated acquires would stack.
        state = BBState.Playing;
        notifyStateChanged(state);
        if (isStreaming && !wifiLock.isHeld()) {
            wifiLock.acquire();
        }
        updatePlayback(false);
    }

    /**
     * 暂停播放
     *
     * @param updateNotification
     */
    void pause(boolean updateNotification) {
        // Clearing resumeOnFocus marks a pause the user chose, so regaining focus won't undo it;
        // onLostAudioFocus sets it back right after its own call. The player and notification
        // stay, and only the Wi-Fi lock is dropped.
        if (BBState.Playing == state || BBState.Preparing == state) {
            state = BBState.Paused;
            resumeOnFocus = false;
            if (mediaPlayer != null) {
                mediaPlayer.pause();
            }
            notifyStateChanged(state);
            releaseResources(false, false);//没有销毁释放音频焦点
            if (updateNotification) {
                notifyLogicAction(BBLogicAction.notification_update);
            }
        }
    }

    /**
     * 停止播放
     *
     * @param updateNotification
     */
    void stop(boolean updateNotification) {
        // updateNotification decides whether the foreground notification is removed; the player is
        // released either way. The state is reported even when no branch ran, so an unchanged
        // Completed is reported again.
        if (BBState.Playing == state || BBState.Paused == state || BBState.Preparing == state) {
            state = BBState.Stopped;
            if (updateNotification) {
                releaseResources(true, true);
                stopForeground(true);
                isForeground = false;
            } else {
                releaseResources(true, false);
            }
        }
        notifyStateChanged(state);
    }

    /**
     * 销毁
     *
     * @param stopForeground
     */
    void shutdown(boolean stopForeground) {
        // Passing true forces the teardown even from Stopped or Completed. Order: report Stopped,
        // release the player and the notification, give up focus, stop the service.
        if (BBState.Playing == state || BBState.Paused == state || stopForeground || BBState.Preparing == state) {
            state = BBState.Stopped;
            notifyStateChanged(state);
            //删除通知，销毁资源，放弃音频焦点 ，停止service
            releaseResources(true, true);
            abandonAudioFocus();
            stopSelf();
        }
    }

    /**
     * 释放资源
     *
     * @param releaseMediaPlayer
     */
    void releaseResources(boolean releaseMediaPlayer, boolean removeForeground) {

        // The Wi-Fi lock is released on every call whatever the flags. A released player is set to
        // null, so the next playSource builds a new one through resetPlayer.
        if (removeForeground) {
            stopForeground(true);
        }
        if (releaseMediaPlayer) {
            if (mediaPlayer != null) {
                mediaPlayer.reset();
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
        if (wifiLock.isHeld()) {
            wifiLock.release();
        }
    }

    /**
     * Acts only when Focused; if the helper reports failure, focusState stays Focused.
     */
    void abandonAudioFocus() {
        if (focusState == FocusState.Focused
                && audioFocusHelper != null && audioFocusHelper.abandonFocus()) {
            focusState = FocusState.NoFocusNoDuck;
        }
    }

    /**
     * 更新播放信息
     */
    void updatePlayback(boolean isResumePlay) {
        // NoFocusNoDuck pauses the player without changing BBState; NoFocusCanDuck plays at 0.1
        // and Focused at 1.0. The notification and play-count updates fire only when the player
        // actually starts, and isResumePlay is true only from onPrepared.
        if (mediaPlayer == null) {
            return;
        }
        if (focusState == FocusState.NoFocusNoDuck) {// 如果我们没获得焦点，则暂停播放并返回
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
            }
            return;
        } else if (focusState == FocusState.NoFocusCanDuck) {
            mediaPlayer.setVolume(DUCK_VOLUME, DUCK_VOLUME);
        } else {
            mediaPlayer.setVolume(1.0f, 1.0f);
        }
        // If we were playing when we lost focus, we need to resume playing.
        if (!mediaPlayer.isPlaying()) {
            mediaPlayer.start();
            if (isForeground) {
                notifyLogicAction(BBLogicAction.notification_update);
            }
            if (isResumePlay) {
                notifyLogicAction(BBLogicAction.play_num_update);
            }
        }
    }

    void requestAudioFocus() {
        // A refused request leaves focusState as it was, so updatePlayback then keeps the player
        // from starting.
        if (focusState != FocusState.Focused && audioFocusHelper != null
                && audioFocusHelper.requestFocus()) {
            focusState = FocusState.Focused;
        }
    }

    /**
     * Returned from onBind so in-process clients can reach this instance through getService.
     */
    private MusicBinder binder = new MusicBinder();
    /**
     * These three hold the last source given to playSource, so onError can reload it.
     */
    private String playUri;
    private String playUrl;
    private String playTitle;
    /**
     * True only for a non-empty URL beginning with http: or https:; a local uri sets it false, and
     * an empty URL keeps the previous value.
     */
    boolean isStreaming = false;
    /**
     * Logged as State "0" for a local uri and "1" otherwise when an error is reported.
     */
    private boolean isUriSource;

    public class MusicBinder extends Binder {
        public BBMusicService getService() {
            return BBMusicService.this;
        }
    }

    /**
     * A non-null playUri takes priority over playUrl. An exception is logged and swallowed; if it
     * comes before Preparing is reported, the state stays Stopped. Otherwise onPrepared or onError
     * continues the flow.
     */
    void playSource(String playUri, String playUrl, String playUrlShow, boolean isPlayAndDownload) {
        state = BBState.Stopped;
        notifyStateChanged(state);
        // Drops only the Wi-Fi lock; the player is reset just below, not released.
        releaseResources(false, false);
        try {
            if (playUri != null) {//本地
                isStreaming = false;
                resetPlayer();
                mediaPlayer.setDownLoadWhilePlaying(false);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(getApplicationContext(),
                        Uri.parse(playUri));
                isUriSource = true;
            } else {
                resetPlayer();
                mediaPlayer.setDownLoadWhilePlaying(isPlayAndDownload);
                mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                mediaPlayer.setDataSource(playUrl, playUrlShow);
                isUriSource = false;
                if (!TextUtils.isEmpty(playUrl)) {
                    isStreaming = playUrl.startsWith("http:")
                            || playUrl.startsWith("https:");
                }
                // Logs each network source URL as an analytics event.
                HashMap<String, String> param = new HashMap<>(1);
                param.put("Url", playUrl);
                AliAnalytics.logEventV3("", "play_audio_download", null, param);
            }

            this.playUri = playUri;
            this.playUrl = playUrl;
            this.playTitle = playUrlShow;
            state = BBState.Preparing;
            notifyStateChanged(state);

            // Registers media button handling for MusicIntentReceiver each time a source loads.
            MediaButtonHelper.registerMediaButtonEventReceiverCompat(audioManager, componentName);
            mediaPlayer.prepareAsync();

            if (isStreaming) {
                wifiLock.acquire();
            } else if (wifiLock.isHeld()) {
                wifiLock.release();
            }
        } catch (IOException ex) {
            BTLog.e("MusicService",
                    "IOException playing next song: " + ex.getMessage());
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            BTLog.e("MusicService", "IllegalStateException playing next song: "
                    + ex.getMessage());
            ex.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCompletion(MediaPlayer mediaPlayer) {
        notifyStateChanged(BBState.Completed);
    }

    @Override
    public boolean onError(MediaPlayer mediaPlayer, int what, int extra) {
        // These two codes reload the same source with download-while-playing off. Any other error
        // stops playback, asks the callback to report to the server, releases everything including
        // focus, and logs the URL, the codes and the source kind. Returning true tells MediaPlayer
        // the error was handled, so onCompletion is not called.
        if (what == 13572468 || what == 9999) {// 这两种错误重新加载当前音频
            playSource(playUri, playUrl, playTitle, false);
        } else {
            state = BBState.Stopped;
            notifyStateChanged(state);
            notifyLogicAction(BBLogicAction.report_to_server);
            releaseResources(true, true);
            abandonAudioFocus();
            HashMap<String, String> param = new HashMap<>(3);
            String msg = "what:" + what + " extra:" + extra;
            param.put("Url", playUrl);
            param.put("error", msg);
            param.put("State", isUriSource ? "0" : "1");
            AliAnalytics.logEventV3("", "play_audio_error", null, param);
        }
        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        // updatePlayback(true) starts the player as far as focus allows and requests a play-count
        // update; then the callback is asked to seek to the last saved position.
        state = BBState.Playing;
        notifyStateChanged(state);
        updatePlayback(true);
        notifySeekToLast();
    }

    /**
     * 跳到之前播放结束的位置
     */
    private void notifySeekToLast() {
        if (callback != null) {
            callback.onSeekToLast();
        }
    }

    @Override
    public void onGainedAudioFocus() {
        //当获得到音频焦点的时候，原先暂停播放了的话，而且是因为临时失去焦点的话，那么也需要重新播放
        focusState = FocusState.Focused;
        // Resumes only playback that a focus loss interrupted.
        if (resumeOnFocus) {
            // Example: focus lost while Preparing sets resumeOnFocus without a pause; onPrepared
            // sets Playing but the player stays idle under NoFocusNoDuck; this gain takes the
            // Playing branch and updatePlayback starts it. Paused instead goes through play.
            if (BBState.Paused == state) {
                play();
            } else if (BBState.Playing == state) {
                updatePlayback(false);
            }
        }
        // Cleared in every case so a later unrelated focus gain resumes nothing.
        resumeOnFocus = false;
    }

    @Override
    public void onLostAudioFocus(boolean canDuck) {
        // A duckable loss also pauses, since pause runs for either kind; the flag is set after
        // pause because pause clears it.
        focusState = canDuck ? FocusState.NoFocusCanDuck :
                FocusState.NoFocusNoDuck;
        if (BBState.Playing.equals(state)) {
            pause(isForeground);
            resumeOnFocus = true;
        } else if (BBState.Preparing == state) {
            resumeOnFocus = true;
        }
    }

    @Override
    public void onDestroy() {
        // Same teardown as shutdown, except it doesn't call stopSelf and it also unregisters the
        // control receiver.
        state = BBState.Stopped;
        notifyStateChanged(state);
        //删除通知，销毁资源，放弃音频焦点
        releaseResources(true, true);
        abandonAudioFocus();
        unregisterControlReceiver();
    }

    /**
     * 播放状态
     */
    private BBState state = BBState.Stopped;

    private void notifyStateChanged(BBState state) {
        if (callback != null) {
            callback.onStateChanged(state);
        }
    }

    private void notifyLogicAction(BBLogicAction action) {
        if (callback != null) {
            callback.onLogicAction(action);
        }
    }

    private void notifyControlAction(String state) {
        if (callback != null) {
            callback.onControlAction(state);
        }
    }

    public void setIsForeground(boolean isForeground) {
        this.isForeground = isForeground;
    }

    /**
     * Reads the player, not the state field, so it is false while Preparing or while focus keeps
     * the player paused.
     */
    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    /**
     * Returns 0 when no player exists.
     */
    public int getCurrentPosition() {
        if (mediaPlayer != null) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    /**
     * Returns 0 when no player exists.
     */
    public int getDuration() {
        if (mediaPlayer != null) {
            return mediaPlayer.getDuration();
        }
        return 0;
    }

    @Override
    public void onSeekComplete(MediaPlayer mediaPlayer) {
        if (callback != null) {
            callback.onSeekCompleted();
        }
    }

    public void setCallback(OnBBMusicPlayerCallBack callback) {
        this.callback = callback;
    }

    /**
     * 监听停止，暂停的广播
     */
    class MusicControlReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Both broadcasts pass false, so the notification is not refreshed and a stop keeps
            // the foreground state.
            final String action = intent.getAction();
            if (!TextUtils.isEmpty(action)) {
                if ("stop_music_service".equals(action)) {
                    stop(false);
                } else if ("pause_music_service".equals(action)) {
                    pause(false);
                }
            }
        }
    }
}
