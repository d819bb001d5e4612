/*
 * Opens the audio player for whatever the bound music service currently holds, copying that item's
 * fields into the launch intent. Nothing opens when the screen has no service or the service has
 * no current item.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import com.dw.btime.TitleBar;
import com.dw.btime.musicplayer.MusicService;
import com.dw.btime.treasury.TreasuryAudioPlayActivity;
import com.dw.btime.treasury.TreasuryMainActivity;
import com.dw.btime.treasury.view.TreasuryAudioItem;

/**
 * The title bar's play control opens the player on the item the service holds. The result comes
 * back with request code 124, which refreshes the control.
 */
public class TreasuryPlayListener implements TitleBar.OnPlayListener {
    private final TreasuryMainActivity activity;

    public TreasuryPlayListener(TreasuryMainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPlay(View v) {
        MusicService musicService = TreasuryMainActivity.getMusicService(activity);
        if (musicService == null) {
            return;
        }
        TreasuryAudioItem item = musicService.getCurMusicItem();
        if (item == null) {
            return;
        }
        Intent intent = new Intent(activity, TreasuryAudioPlayActivity.class);
        // Each field travels as its own extra under these keys. Renaming a key here needs the same
        // name where the player reads it, or the player receives nothing for that field.
        intent.putExtra("treasury_audio_source", item.source);
        intent.putExtra("treasury_audio_pic", item.picture);
        intent.putExtra("treasury_audio_id", item.audId);
        intent.putExtra("treasury_audio_title", item.title);
        intent.putExtra("treasury_audio_is_fav", item.liked);
        intent.putExtra("treasury_audio_url", item.url);
        intent.putExtra("treasury_audio_duration", item.duration);
        intent.putExtra("treasury_music_play", true);
        // The player is started for a result, so it comes back to this screen's onActivityResult
        // rather than simply returning.
        activity.startActivityForResult(intent, 124);
    }
}
