/*
 * Maps each broadcast to at most one command action string. It then starts BBMusicService with an
 * intent carrying that string as its action. A broadcast that maps to nothing starts no service.
 */
package com.dw.btime.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.dw.btime.musicplayer.bbmusic.BBControlAction;
import com.dw.btime.musicplayer.bbmusic.BBMusicService;

/**
 * Turns media buttons, the notification's control intents and an unplugged headset into commands
 * for the music service.
 */
public class MusicIntentReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }
        String command = null;
        // Sent when the audio output is about to become noisy, as when headphones are unplugged;
        // playback is paused.
        if (AudioManager.ACTION_AUDIO_BECOMING_NOISY.equals(action)) {
            command = BBControlAction.ACTION_PAUSE;
        } else if (Intent.ACTION_MEDIA_BUTTON.equals(action)) {
            KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
            // Only key-down events count, so one press, which is a down followed by an up, sends
            // one command and not two.
            if (event == null || event.getAction() != KeyEvent.ACTION_DOWN) {
                return;
            }
            switch (event.getKeyCode()) {
                // The single headset button and the play/pause key both toggle playback.
                case KeyEvent.KEYCODE_HEADSETHOOK:
                case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    command = BBControlAction.ACTION_TOGGLE_PLAYBACK;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PLAY:
                    command = BBControlAction.ACTION_PLAY;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PAUSE:
                    command = BBControlAction.ACTION_PAUSE;
                    break;
                case KeyEvent.KEYCODE_MEDIA_STOP:
                    command = BBControlAction.ACTION_STOP;
                    break;
                case KeyEvent.KEYCODE_MEDIA_NEXT:
                    command = BBControlAction.ACTION_NEXT;
                    break;
                case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                    command = BBControlAction.ACTION_PREV;
                    break;
                default:
                    break;
            }
        } else if (action.startsWith("com.dw.btime.musicplayer.action.")) {
            command = action;
        }
        if (command != null) {
            // setClass makes the intent explicit for BBMusicService; the command travels as the
            // intent's action.
            context.startService(new Intent(command).setClass(context, BBMusicService.class));
        }
    }
}
