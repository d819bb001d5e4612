/*
 * Requests permanent focus on STREAM_MUSIC with itself as the change listener. It then maps the
 * platform's focus changes onto the two MusicFocusable calls.
 */
package com.dw.btime.musicplayer;

import android.content.Context;
import android.media.AudioManager;

/**
 * Asks for and gives up the music audio focus, and passes focus changes on to the player.
 */
public class AudioFocusHelper implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager audioManager;
    private final MusicFocusable focusable;

    public AudioFocusHelper(Context context, MusicFocusable focusable) {
        this.audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        this.focusable = focusable;
    }

    /** True when the focus was granted. */
    public boolean requestFocus() {
        // Any result other than AUDIOFOCUS_REQUEST_GRANTED, such as a failed request, gives false.
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED
                == audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
    }

    /** True when the focus was given up. */
    public boolean abandonFocus() {
        return AudioManager.AUDIOFOCUS_REQUEST_GRANTED == audioManager.abandonAudioFocus(this);
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // With no focusable given, every focus change is ignored.
        if (focusable == null) {
            return;
        }
        switch (focusChange) {
            case AudioManager.AUDIOFOCUS_GAIN:
                focusable.onGainedAudioFocus();
                break;
            // Permanent and transient losses are both reported with canDuck false.
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                focusable.onLostAudioFocus(false);
                break;
            // A loss that allows lowering the volume is reported with canDuck true.
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                focusable.onLostAudioFocus(true);
                break;
            // Other codes, such as the transient gain kinds, are ignored.
            default:
                break;
        }
    }
}
