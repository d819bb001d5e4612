/*
 * Test helper that makes any bind of the bbmusic service's intent answer with a real service
 * instance's binder. It returns that instance so a test can also drive the service directly, as
 * the audio focus test does.
 */
package com.dw.btime.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.dw.btime.musicplayer.bbmusic.BBMusicService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Screens that play audio bind BBMusicService: a bind of its intent gets that service's own binder. */
public final class MusicBinds {
    private MusicBinds() {
    }

    public static BBMusicService answer() {
        Application app = RuntimeEnvironment.getApplication();
        // Built and created under Robolectric, so onBind works on a live service.
        BBMusicService service = Robolectric.buildService(BBMusicService.class).create().get();
        // The binder is tied to this exact intent, so only binds made with an equal intent get it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, BBMusicService.class),
                new ComponentName(app, BBMusicService.class), service.onBind(null));
        return service;
    }
}
