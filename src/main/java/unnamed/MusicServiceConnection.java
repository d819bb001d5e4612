/*
 * Links the treasury screen to MusicService for the life of the binding. On connect it stores the
 * service on the screen and registers the screen for play-state callbacks, and it pushes the
 * current state at once if something has already played. On disconnect it unregisters the screen
 * and clears the stored reference.
 */
package unnamed;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.dw.btime.musicplayer.MusicService;
import com.dw.btime.treasury.TreasuryMainActivity;

/**
 * Hands the bound MusicService to the screen, registers the screen for play-state changes and
 * shows the play control at once when something has already played.
 */
public class MusicServiceConnection implements ServiceConnection {
    private final TreasuryMainActivity activity;

    public MusicServiceConnection(TreasuryMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Any other binder type is ignored, so the screen stores no service and gets no callbacks.
        if (!(service instanceof MusicService.BTBinder)) {
            return;
        }
        MusicService musicService = ((MusicService.BTBinder) service).getService();
        TreasuryMainActivity.setMusicService(activity, musicService);
        musicService.registerCallback(activity);
        if (musicService.isPlayed()) {
            TreasuryMainActivity.onPlayStateChanged(activity, musicService.getState());
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Unregisters while the stored reference still exists, because the next step clears it.
        MusicService musicService = TreasuryMainActivity.getMusicService(activity);
        if (musicService != null) {
            musicService.unregisterCallback(activity);
        }
        TreasuryMainActivity.setMusicService(activity, null);
    }
}
