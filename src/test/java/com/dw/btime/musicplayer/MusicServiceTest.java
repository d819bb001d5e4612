/*
 * Robolectric tests for the app's two music services. The first binds MusicService as a screen
 * would and checks that a stopped player posts no foreground notification. The rest go through
 * BBMusicHelper: each first calls bind, or MusicBinds.answer and bindHelper, so the helper reaches
 * a live BBMusicService, then plays a small cache file that the shadow media player is told lasts
 * a minute. They check playback state, what a listening screen hears, the music bar's texts and
 * icon, audio focus handling, and what happens with a track that has nothing to play.
 */
package com.dw.btime.musicplayer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Looper;

import com.dw.btime.musicplayer.bbmusic.BBMusicBar;
import com.dw.btime.musicplayer.bbmusic.BBMusicHelper;
import com.dw.btime.musicplayer.bbmusic.BBMusicItem;
import com.dw.btime.musicplayer.bbmusic.BBState;
import com.dw.btime.musicplayer.bbmusic.OnBBMusicPlayStateListener;
import com.dw.btime.testing.ScreenRig;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MusicServiceTest {

    @Test
    public void bindsAsTheParentingScreensBindItAndStaysInBackgroundWhileStopped() {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName name = new ComponentName(app, MusicService.class);
        // The service is created first so that its own onBind result can be handed back to the
        // bind below.
        MusicService service = Robolectric.buildService(MusicService.class).create().get();
        // Robolectric hands a bind for this component the binder the service itself returns.
        shadowOf(app).setComponentNameAndServiceForBindService(name, service.onBind(new Intent().setComponent(name)));

        // A one-element array lets the connection callback hand the bound service out to the test.
        final MusicService[] bound = {null};
        // As ParentAstTaskListActivity binds it.
        assertTrue(app.bindService(new Intent(app, MusicService.class), new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName n, IBinder binder) {
                bound[0] = ((MusicService.BTBinder) binder).getService();
                // Called from the callback, so it runs only once the connection arrives.
                bound[0].setUpStopForeground();
            }

            @Override
            public void onServiceDisconnected(ComponentName n) {
            }
        }, Context.BIND_AUTO_CREATE));
        // The connection callback is posted to the main looper, so it is run here before bound[0]
        // is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertSame(service, bound[0]);
        // A service that has not played anything yet reports Stopped.
        assertSame(MusicService.State.Stopped, service.getState());
        service.setUpAsForeground();
        // Passes only if foreground was not stopped and no foreground notification was posted.
        assertFalse(shadowOf(service).isForegroundStopped() || shadowOf(service).getLastForegroundNotification() != null);
    }

    /** A screen that plays audio: it binds itself to the helper and starts the player. */
    private static final class Screen implements OnBBMusicPlayStateListener {
        /**
         * Only stop, pause and play events are recorded, in the order they arrive.
         */
        final List<String> heard = new ArrayList<>();

        public void onPrepare() {
        }

        public void onPosition(int position) {
        }

        public void onStopped() {
            heard.add("stopped");
        }

        public void onPaused() {
            heard.add("paused");
        }

        public void onPlay(BBMusicItem musicItem) {
            heard.add("play " + musicItem.musicName);
        }

        public void onSeekToLast(int duration) {
        }

        public void onRemain(int remain, long endTime) {
        }
    }

    /**
     * Answers binds with a live BBMusicService, hooks a new Screen to the helper, then idles so
     * the connection is in place before a test plays anything.
     */
    private static Screen bind() throws Exception {
        MusicBinds.answer();
        Screen screen = new Screen();
        BBMusicHelper.bindHelper(screen, true);
        ScreenRig.idle(200);
        return screen;
    }

    /** A one-minute local track file in the cache, known to the media player. */
    private static File localTrack(String name) throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        File file = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Four bytes are enough for the file to exist; its duration comes from the media info
            // below.
            out.write(new byte[]{1, 2, 3, 4});
        }
        // The shadow player only knows sources registered this way, so the key is built from the
        // same absolute path the track item carries; 60000 ms is the length and 0 is the
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, Uri.parse(file.getAbsolutePath())),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        return file;
    }

    private static List<BBMusicItem> track(long id, String localFile) {
        BBMusicItem item = new BBMusicItem();
        item.musicId = id;
        // Every track made here is named "Lullaby", whatever the file, which is why the bar test
        // for song.mp3 also looks for "Lullaby".
        item.musicName = "Lullaby";
        item.localFile = localFile;
        // Each item is marked as an FM item.
        item.bbSource = com.dw.btime.musicplayer.bbmusic.BBSource.FM;
        List<BBMusicItem> list = new ArrayList<>();
        list.add(item);
        return list;
    }

    @Test
    public void playsALocalTrackThenPausesAndResumes() throws Exception {
        Screen screen = bind();
        File file = localTrack("lullaby.mp3");

        // A list screen with the music bar at its foot (refresh_list holds one), as the audio lists show it.
        android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        list.setContentView(com.dw.btime.R.layout.refresh_list);
        BBMusicBar bar = list.findViewById(com.dw.btime.R.id.music_play_bar);
        bar.setVisibility(android.view.View.VISIBLE);

        // As the audio screens start a list: play the chosen track.
        BBMusicHelper.initBBMusicItem(track(7L, file.getAbsolutePath()), 7L, true);
        ScreenRig.idle(500);
        assertSame(BBState.Playing, BBMusicHelper.getBBState());
        ScreenRig.save(list.getWindow().getDecorView(), new File("/tmp/devices/music-bar-playing.png"));
        // Kept so it can be compared with the icon shown after pausing.
        android.graphics.drawable.Drawable playing = ((android.widget.ImageView) bar.findViewById(com.dw.btime.R.id.play_iv)).getDrawable();

        BBMusicHelper.bbPause();
        ScreenRig.idle(200);
        assertSame(BBState.Paused, BBMusicHelper.getBBState());
        ScreenRig.save(list.getWindow().getDecorView(), new File("/tmp/devices/music-bar-paused.png"));
        // The play button shows which of play and pause a tap does.
        assertFalse(playing.getConstantState() == ((android.widget.ImageView) bar.findViewById(com.dw.btime.R.id.play_iv)).getDrawable().getConstantState());
        assertTrue(ScreenRig.texts(bar).contains("Lullaby"));

        BBMusicHelper.bbPlay();
        ScreenRig.idle(200);
        assertSame(BBState.Playing, BBMusicHelper.getBBState());
        // The screen must have been told of both the play and the pause.
        assertTrue(screen.heard.toString(), screen.heard.contains("play Lullaby") && screen.heard.contains("paused"));
        // Stops playback so the track does not keep playing after the test ends.
        BBMusicHelper.bbStop();
    }

    @Test
    public void aTrackWithNoFileAndNoUrlIsNotPlayed() throws Exception {
        bind();
        // Listening starts before the track is queued, so the message is not missed.
        List<Bundle> told = ScreenRig.listen("key_music_not_exist");
        // A null local file and no URL leave the player nothing to open.
        BBMusicHelper.initBBMusicItem(track(8L, null), 8L, true);
        ScreenRig.idle(500);

        // The screen must have been told the music does not exist.
        assertFalse(told.isEmpty());
        assertFalse(BBMusicHelper.getBBState() == BBState.Playing);
    }

    @Test
    public void aPauseTheUserChoseStaysAfterAudioFocusComesBack() throws Exception {
        // Kept so the test can call the focus callbacks itself.
        com.dw.btime.musicplayer.bbmusic.BBMusicService service = MusicBinds.answer();
        BBMusicHelper.bindHelper(new Screen(), true);
        ScreenRig.idle(200);
        File file = localTrack("rain.mp3");
        BBMusicHelper.initBBMusicItem(track(9L, file.getAbsolutePath()), 9L, true);
        ScreenRig.idle(500);

        // A call pauses the track; the user plays it on by hand, later pauses it, then a short sound takes focus.
        service.onLostAudioFocus(false);
        BBMusicHelper.bbPlay();
        ScreenRig.idle(200);
        BBMusicHelper.bbPause();
        ScreenRig.idle(200);
        // true stands for a short loss of focus, as the comment above describes.
        service.onLostAudioFocus(true);
        service.onGainedAudioFocus();
        ScreenRig.idle(200);

        // Getting focus back must not resume a track the user paused.
        assertSame(BBState.Paused, BBMusicHelper.getBBState());
        BBMusicHelper.bbStop();
    }

    @Test
    public void theMusicBarFollowsThePlayerAfterItIsAddedAgain() throws Exception {
        bind();
        File file = localTrack("song.mp3");
        android.app.Activity list = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        list.setContentView(com.dw.btime.R.layout.refresh_list);
        BBMusicBar bar = list.findViewById(com.dw.btime.R.id.music_play_bar);
        // The list's parent takes the bar out and puts it back.
        android.view.ViewGroup parent = (android.view.ViewGroup) bar.getParent();
        // The index is kept so the bar goes back at the same place among its siblings.
        int at = parent.indexOfChild(bar);
        parent.removeView(bar);
        parent.addView(bar, at);
        // Without this the bar stays hidden and would not be the one a user sees.
        bar.setVisibility(android.view.View.VISIBLE);

        BBMusicHelper.initBBMusicItem(track(10L, file.getAbsolutePath()), 10L, true);
        ScreenRig.idle(500);
        // "Lullaby" is the name track() gives every item, so this checks the bar's texts after it
        // was taken out and put back.
        assertTrue(ScreenRig.texts(bar).contains("Lullaby"));
        BBMusicHelper.bbStop();
    }
}
