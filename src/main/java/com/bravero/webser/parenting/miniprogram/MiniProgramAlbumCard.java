/*
 * A MiniProgramBaseCard that bundles a LibAlbum, a list of LibAudio entries, a bid and a title
 * string. The album and the audio list are set separately, and nothing here checks that the audios
 * belong to the album.
 */
package com.bravero.webser.parenting.miniprogram;

import com.dw.btime.dto.library.LibAlbum;
import com.bravero.webser.library.api.LibAudio;

import java.util.List;

public class MiniProgramAlbumCard extends MiniProgramBaseCard {

    private LibAlbum album;
    private List<LibAudio> audios;
    private Long bid;
    /**
     * Held apart from the album's own data and null until setParentingAlbumTitle is called.
     */
    private String parentingAlbumTitle;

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

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }
}
