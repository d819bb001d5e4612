/*
 * Card item for an audio album that holds the album, its audios and which audio is playing;
 * updatePlayAudio keeps playAudioId and currentAudio in step.
 */
package com.dw.btime.parenting;

import com.dw.btime.dto.library.LibAlbum;
import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.dto.parenting.ParentingBaseCard;
import com.dw.btime.parenting.view.ParentingBaseCardItem;

import java.util.List;

public class ParentingAlbumBaseItem extends ParentingBaseCardItem {
    public int playAudioId;
    public LibAudio currentAudio;
    public List<LibAudio> audios;
    public LibAlbum album;
    public String logTrackInfo;
    public String parentingAlbumTitle;
    public int albumId;
    public ParentingAlbumBaseItem(int itemType) {
        super(itemType);
    }

    public ParentingAlbumBaseItem(int itemType, ParentingBaseCard parentingBaseCard) {
        super(itemType, parentingBaseCard);
    }
    /**
     * Sets currentAudio to the first audio with a matching id. If none matches, currentAudio keeps
     * its old value while playAudioId still changes.
     */
    public void updatePlayAudio(int audioId){
        if(audios != null){
            for(LibAudio audio : audios){
                if(audio != null && audio.getId() != null && audio.getId() == audioId){
                    currentAudio = audio;
                    break;
                }
            }
        }
        this.playAudioId = audioId;
    }
}
