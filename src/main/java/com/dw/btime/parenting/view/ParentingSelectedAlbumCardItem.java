/*
 * Card item for a selected audio album, filled from a LibPlaylist with its title, description,
 * link, cover picture and audio list. The constructor and update copy the same fields, except that
 * update first drops the picture FileItem, so a playlist without a picture leaves none. The first
 * audio becomes the current one. updatePlayAudio later moves the current audio and playAudioId to
 * the track being played.
 */
package com.dw.btime.parenting.view;

import com.bravero.webser.library.api.LibAudio;
import com.bravero.webser.library.api.LibPlaylist;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.parenting.ParentingAlbumBaseItem;

public class ParentingSelectedAlbumCardItem extends ParentingAlbumBaseItem {
    public int cardIndex;
    public String picture;
    public String cover;
    public String parentingAlbumDes;
    public FileItem picFileItem;
    public String innerUrl;
    public boolean isLast;

    public ParentingSelectedAlbumCardItem(int itemType, LibPlaylist playlist) {
        super(itemType);
        if (playlist != null) {
            logTrackInfo = playlist.getLogTrackInfo();
            parentingAlbumTitle = playlist.getTitle();
            parentingAlbumDes = playlist.getDes();
            audios = playlist.getAudioList();
            // An empty or missing audio list leaves currentAudio and playAudioId unchanged; a null
            // first entry leaves playAudioId as it was.
            if (audios != null && !audios.isEmpty()) {
                currentAudio = audios.get(0);
                if (currentAudio != null) {
                    // A null id counts as 0, and the Long id is narrowed to int.
                    playAudioId = currentAudio.getId() == null ? 0 : currentAudio.getId().intValue();
                }
            }
            // albumId keeps its previous value when the playlist has no album id.
            if (playlist.getLibAlbumId() != null) {
                albumId = playlist.getLibAlbumId();
            }
            innerUrl = playlist.getUrl();
            picture = playlist.getPicture();
            this.cover = picture;
            // cover equals picture here, so this null check also guards the contains call below.
            // Only null is rejected: an empty picture still gets a FileItem, with empty serialized
            // data.
            if (cover != null) {
                picFileItem = new FileItem(itemType, 0, 2, key);
                // Marks the picture for the FileItem as neither an avatar nor a square image.
                picFileItem.isAvatar = false;
                picFileItem.isSquare = false;
                if (picture.contains("http")) {
                    picFileItem.url = picture;
                } else {
                    picFileItem.gsonData = picture;
                }
            }
        }
    }

    public void update(LibPlaylist playlist) {
        // Cleared even when playlist is null, so a null update removes the picture but keeps every
        // other field.
        picFileItem = null;
        if (playlist != null) {
            logTrackInfo = playlist.getLogTrackInfo();
            parentingAlbumTitle = playlist.getTitle();
            parentingAlbumDes = playlist.getDes();
            audios = playlist.getAudioList();
            if (audios != null && !audios.isEmpty()) {
                currentAudio = audios.get(0);
                if (currentAudio != null) {
                    playAudioId = currentAudio.getId() == null ? 0 : currentAudio.getId().intValue();
                }
            }
            if (playlist.getLibAlbumId() != null) {
                albumId = playlist.getLibAlbumId();
            }
            innerUrl = playlist.getUrl();
            picture = playlist.getPicture();
            this.cover = picture;
            if (cover != null) {
                picFileItem = new FileItem(itemType, 0, 2, key);
                picFileItem.isAvatar = false;
                picFileItem.isSquare = false;
                if (picture.contains("http")) {
                    picFileItem.url = picture;
                } else {
                    picFileItem.gsonData = picture;
                }
            }
        }
    }

    /**
     * Example: with audios of ids 3 and 7, passing 7 makes the id-7 audio current and sets
     * playAudioId to 7. Passing 9 matches nothing, so currentAudio stays as before while
     * playAudioId still becomes 9.
     */
    @Override
    public void updatePlayAudio(int playAudio) {
        if (audios != null) {
            for (LibAudio audio : audios) {
                // Null audios and null ids are skipped, and the first match wins.
                if (audio != null && audio.getId() != null && audio.getId().intValue() == playAudio) {
                    currentAudio = audio;
                    break;
                }
            }
        }
        playAudioId = playAudio;
    }

}
