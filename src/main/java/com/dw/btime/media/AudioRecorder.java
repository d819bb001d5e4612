/*
 * Records one microphone clip to an AAC file in an MPEG-4 container and plays it back with
 * MediaPlayer, using one state value that each public call checks before it acts. A single
 * runnable on the main-thread handler is the only timer. While recording it reports elapsed time
 * and volume and enforces the length limit; while playing it reports the position; in any other
 * state it stops rescheduling itself. Starting a recording first ends any playback, and both a
 * finished recording and a stopped or completed playback lead to the recorded state. Deleting
 * resets to no audio and clears the path, so the next recording gets a new file.
 */
package com.dw.btime.media;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;

import com.dw.btime.engine.Config;

import java.io.File;

/**
 * Records one voice clip into a file and plays it back. States: 256 recording, 257 recorded,
 * 258 playing, 259 paused, 260 no audio.
 */
public class AudioRecorder {
    public static final int STATE_RECORDING = 256;
    public static final int STATE_RECORDED = 257;
    public static final int STATE_PLAYING = 258;
    public static final int STATE_PAUSED = 259;
    public static final int STATE_NONE = 260;

    public interface OnAudioRecoderListener {
        void onStartRecode();

        void onStopRecode(long duration, String path);

        void onVolume(int volume);

        void onStartPlay(long duration);

        void onStopPlay();

        void onTimer(long time);

        void onProgress(long progress);
    }

    public interface AmplitudeCallback {
        void onAmplitudeCallback(int amplitude);

        void onPlayTimer();

        void onCompleted();
    }

    private final Context context;
    private final OnAudioRecoderListener listener;
    private AmplitudeCallback amplitudeCallback;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MediaRecorder recorder;
    private MediaPlayer player;
    private String fileName;
    /**
     * setStates replaces this without starting or releasing anything, so the recorder and player
     * must already match the value given.
     */
    private int states = STATE_NONE;
    /**
     * A limit in milliseconds, compared with the elapsed recording time; zero or less means no
     * limit.
     */
    private int maxDuration;
    /**
     * Milliseconds between ticks; a change takes effect from the next scheduling.
     */
    private int timerInterval = 1000;
    /**
     * Taken from elapsedRealtime, so durations do not change when the wall clock is adjusted.
     */
    private long recordStart;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            // Only recording or playing reschedules, so in any other state the chain of ticks ends
            // here.
            if (states == STATE_RECORDING && recorder != null) {
                long time = SystemClock.elapsedRealtime() - recordStart;
                int amplitude = 0;
                try {
                    // getMaxAmplitude returns the peak since its last call, from 0 to 32767; if
                    // the call fails the value stays 0.
                    amplitude = recorder.getMaxAmplitude();
                } catch (Exception e) {
                    // not started
                }
                if (listener != null) {
                    listener.onTimer(time);
                    // Scales the peak to 0–13 with integer division, so a peak of 16384 gives
                    // 16384 * 13 / 32767 = 6.
                    listener.onVolume(amplitude * 13 / 32767);
                }
                if (amplitudeCallback != null) {
                    amplitudeCallback.onAmplitudeCallback(amplitude);
                }
                // The limit is checked only once per tick, so the stop can come up to one interval
                // after the limit is reached.
                if (maxDuration > 0 && time >= maxDuration) {
                    stopRecoder();
                    // Returns without rescheduling; stopRecoder has also removed any pending tick.
                    return;
                }
                handler.postDelayed(this, timerInterval);
            } else if (states == STATE_PLAYING && player != null) {
                if (listener != null) {
                    listener.onProgress(getCurrentPosition());
                }
                if (amplitudeCallback != null) {
                    amplitudeCallback.onPlayTimer();
                }
                handler.postDelayed(this, timerInterval);
            }
        }
    };

    public AudioRecorder(Context context, OnAudioRecoderListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public void setAmplitudeCallback(AmplitudeCallback callback) {
        amplitudeCallback = callback;
    }

    public void setTimerInterval(int interval) {
        timerInterval = interval;
    }

    public void setMaxDuration(int maxDuration) {
        this.maxDuration = maxDuration;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFileName() {
        return fileName;
    }

    public int getStates() {
        return states;
    }

    public void setStates(int states) {
        this.states = states;
    }

    public void startRecoder() {
        // A new recording with no file named by the screen gets a new file of its own.
        if (TextUtils.isEmpty(fileName)) {
            fileName = new File(Config.getCaptureTempPath(), "audio_" + System.currentTimeMillis() + ".m4a").getAbsolutePath();
        }
        // Ends any playback first, which reports onStopPlay, and drops an earlier recorder, so the
        // microphone and the file are not held twice.
        stop();
        releaseRecorder();
        File file = new File(fileName);
        File dir = file.getParentFile();
        // The result of mkdirs is not checked, so a folder that cannot be made shows up as a
        // prepare or start exception below.
        if (dir != null && !dir.exists()) {
            dir.mkdirs();
        }
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(fileName);
            recorder.prepare();
            recorder.start();
        } catch (Exception e) {
            e.printStackTrace();
            releaseRecorder();
            return;
        }
        recordStart = SystemClock.elapsedRealtime();
        states = STATE_RECORDING;
        if (listener != null) {
            listener.onStartRecode();
        }
        // Removing the pending tick first keeps a single chain of ticks if one was still queued.
        handler.removeCallbacks(ticker);
        handler.postDelayed(ticker, timerInterval);
    }

    public void stopRecoder() {
        // Calls made outside recording do nothing, so a second stop, or a stop after the limit has
        // fired, does not report twice.
        if (states != STATE_RECORDING) {
            return;
        }
        handler.removeCallbacks(ticker);
        // The duration is the time elapsed since start, not a length read from the file.
        long duration = SystemClock.elapsedRealtime() - recordStart;
        releaseRecorder();
        states = STATE_RECORDED;
        if (listener != null) {
            listener.onStopRecode(duration, fileName);
        }
    }

    private void releaseRecorder() {
        if (recorder != null) {
            try {
                // stop throws when it is called too soon after start with no data captured;
                // release still runs, so the native recorder is freed either way.
                recorder.stop();
            } catch (Exception e) {
                // stopped right after start: no data
            }
            recorder.release();
            recorder = null;
        }
    }

    /** Starts playing the file, or resumes a paused play. */
    public void play() {
        // A paused player resumes where it was, without a new onStartPlay; the tick is posted at
        // once to refresh the progress.
        if (states == STATE_PAUSED && player != null) {
            player.start();
            states = STATE_PLAYING;
            handler.post(ticker);
            return;
        }
        // Without a file there is nothing to play, and the state stays as it is.
        if (TextUtils.isEmpty(fileName)) {
            return;
        }
        releasePlayer();
        try {
            player = new MediaPlayer();
            player.setDataSource(fileName);
            // On a natural end onCompleted comes first, then stop, which moves to recorded and
            // reports onStopPlay.
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (amplitudeCallback != null) {
                        amplitudeCallback.onCompleted();
                    }
                    stop();
                }
            });
            // prepare is synchronous, so the calling thread waits here until the file is ready.
            player.prepare();
            player.start();
        } catch (Exception e) {
            e.printStackTrace();
            releasePlayer();
            return;
        }
        states = STATE_PLAYING;
        if (listener != null) {
            // The duration, in milliseconds, comes from the prepared player.
            listener.onStartPlay(player.getDuration());
        }
        handler.removeCallbacks(ticker);
        handler.post(ticker);
    }

    public void pause() {
        // Only a playing clip is paused; the player is kept so that play can resume it.
        if (states == STATE_PLAYING && player != null) {
            player.pause();
            states = STATE_PAUSED;
            handler.removeCallbacks(ticker);
        }
    }

    public void seek(int position) {
        // There is no state check, so seeking works both while playing and while paused; the call
        // is ignored when there is no player.
        if (player != null) {
            player.seekTo(position);
        }
    }

    public int getCurrentPosition() {
        if (player != null) {
            // Both a missing player and an exception from the player give 0.
            try {
                return player.getCurrentPosition();
            } catch (Exception e) {
                return 0;
            }
        }
        return 0;
    }

    /** Stops playing; the clip stays recorded. */
    public void stop() {
        // Acts only from playing or paused; recording and no audio are left alone.
        if (states == STATE_PLAYING || states == STATE_PAUSED) {
            handler.removeCallbacks(ticker);
            releasePlayer();
            states = STATE_RECORDED;
            if (listener != null) {
                listener.onStopPlay();
            }
        }
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (Exception e) {
                // not prepared
            }
            player.release();
            player = null;
        }
    }

    public void deleteAudio() {
        // The result of delete is ignored; the state is reset whether or not the file existed.
        if (!TextUtils.isEmpty(fileName)) {
            new File(fileName).delete();
        }
        deleteAudioWithoutDeleteFile();
    }

    public void deleteAudioWithoutDeleteFile() {
        handler.removeCallbacks(ticker);
        releasePlayer();
        releaseRecorder();
        // Clearing the path makes the next startRecoder create a new file; no listener is told
        // about the reset.
        fileName = null;
        states = STATE_NONE;
    }

    /**
     * Frees the native objects but leaves the state and the path as they are.
     */
    public void release() {
        handler.removeCallbacks(ticker);
        releaseRecorder();
        releasePlayer();
    }
}
