/*
 * A bound service that hands clients a BTBinder, whose getService returns this instance. It holds
 * a list of play-state listeners, the current State and the current item. It can run in the
 * foreground with an ongoing notification, but only while Playing or Paused. A flag makes repeated
 * start and stop calls harmless.
 */
package com.dw.btime.musicplayer;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.dw.btime.treasury.view.TreasuryAudioItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Bound service of the parenting-audio screens: it tells its listeners the play state and keeps
 * itself in the foreground while those screens are hidden.
 */
public class MusicService extends Service {
    /**
     * Identifies the foreground notification; stopForeground(true) removes it again.
     */
    private static final int NOTIFICATION_ID = 2;

    public enum State {
        Stopped, Preparing, Playing, Paused
    }

    public interface OnMusicPlayStateListener {
        void onPlay(TreasuryAudioItem item);

        void onPrepare();

        void onPaused();

        void onStopped();

        void onRemain(int remain, long total);

        void onPosition(int position);
    }

    /**
     * Returning the outer instance works only for clients in the same process, which receive this
     * local Binder object itself.
     */
    public class BTBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    private final IBinder binder = new BTBinder();
    /**
     * Each listener is held at most once, because registerCallback skips null and
     * already-registered listeners.
     */
    private final List<OnMusicPlayStateListener> callbacks = new ArrayList<>();
    private State state = State.Stopped;
    private TreasuryAudioItem curMusicItem;
    private boolean played;
    private boolean foreground;

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public void registerCallback(OnMusicPlayStateListener listener) {
        if (listener != null && !callbacks.contains(listener)) {
            callbacks.add(listener);
        }
    }

    public void unregisterCallback(OnMusicPlayStateListener listener) {
        // Removing null or an unknown listener does nothing.
        callbacks.remove(listener);
    }

    public State getState() {
        return state;
    }

    public TreasuryAudioItem getCurMusicItem() {
        return curMusicItem;
    }

    /** True once something has played since the service started. */
    public boolean isPlayed() {
        return played;
    }

    /** Goes to the foreground while audio is playing or paused, so that the system keeps it. */
    @SuppressWarnings("deprecation")
    public void setUpAsForeground() {
        // The flag stops a second startForeground call, and Stopped or Preparing never promotes
        // the service.
        if (foreground || (state != State.Playing && state != State.Paused)) {
            return;
        }
        // Uses the app's icon and is ongoing, so the user cannot swipe it away while the service
        // is in the foreground.
        Notification.Builder builder = new Notification.Builder(getApplicationContext())
                .setSmallIcon(getApplicationInfo().icon)
                .setOngoing(true);
        // The title is set only when both the item and its title are present; otherwise the
        // notification shows no title.
        if (curMusicItem != null && curMusicItem.title != null) {
            builder.setContentTitle(curMusicItem.title);
        }
        startForeground(NOTIFICATION_ID, builder.build());
        foreground = true;
    }

    public void setUpStopForeground() {
        if (foreground) {
            // Passing true also removes the notification, and clearing the flag lets a later
            // setUpAsForeground run again.
            stopForeground(true);
            foreground = false;
        }
    }
}
