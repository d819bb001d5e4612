/*
 * A card carrying one album and its list of audio entries, plus its own title, on top of the
 * shared fields from ParentingBaseCard. Setters store the references as passed, so the audio list
 * is shared with the caller.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.library.LibAlbum;
import com.bravero.webser.library.api.LibAudio;

import java.util.List;

public class ParentingAlbumCard extends ParentingBaseCard {
    private String parentingAlbumTitle; // 用于显示卡片的标题
    private LibAlbum album;
    private List<LibAudio> audios;

    public String getParentingAlbumTitle() {
        return parentingAlbumTitle;
    }

    public void setParentingAlbumTitle(String parentingAlbumTitle) {
        this.parentingAlbumTitle = parentingAlbumTitle;
    }

    public LibAlbum getAlbum() {
        return album;
    }

    public void setAlbum(LibAlbum album) {
        this.album = album;
    }

    public List<LibAudio> getAudios() {
        return audios;
    }

    public void setAudios(List<LibAudio> audios) {
        this.audios = audios;
    }
}
