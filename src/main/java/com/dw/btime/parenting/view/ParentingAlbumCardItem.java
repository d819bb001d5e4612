/*
 * Copies an album card's track info, title, album and audio list into inherited fields, then
 * derives the ids that views compare against: playAudioId from the first audio and albumId from
 * the album. The constructor and update run the same steps. When the audio list is null or empty,
 * or the first audio is null, currentAudio and playAudioId are left as they were, so update keeps
 * the previous audio in that case.
 */
package com.dw.btime.parenting.view;

import com.dw.btime.dto.parenting.ParentingAlbumCard;
import com.dw.btime.parenting.ParentingAlbumBaseItem;

public class ParentingAlbumCardItem  extends ParentingAlbumBaseItem {

    public ParentingAlbumCardItem(int type, ParentingAlbumCard data) {
        super(type, data);
        if (data != null) {
            logTrackInfo = data.getLogTrackInfo();
            parentingAlbumTitle = data.getParentingAlbumTitle();
            album = data.getAlbum();
            audios = data.getAudios();
            if (audios != null) {
                if (!audios.isEmpty()) {
                    currentAudio = audios.get(0);
                    if (currentAudio != null) {
                        // A null audio id becomes 0 instead of failing on unboxing; the album id
                        // below is handled the same way.
                        playAudioId = currentAudio.getId() == null ? 0 : currentAudio.getId().intValue();
                    }
                }
            }
            if (album != null) {
                albumId = album.getId() != null ? album.getId().intValue() : 0;
            }
        }
    }

    public void update(ParentingAlbumCard data) {
        super.update(data);
        if (data != null) {
            logTrackInfo = data.getLogTrackInfo();
            parentingAlbumTitle = data.getParentingAlbumTitle();
            album = data.getAlbum();
            audios = data.getAudios();
            if (audios != null) {
                if (!audios.isEmpty()) {
                    currentAudio = audios.get(0);
                    if (currentAudio != null) {
                        playAudioId = currentAudio.getId() == null ? 0 : currentAudio.getId().intValue();
                    }
                }
            }
            if (album != null) {
                albumId = album.getId() != null ? album.getId().intValue() : 0;
            }
        }
    }
}
