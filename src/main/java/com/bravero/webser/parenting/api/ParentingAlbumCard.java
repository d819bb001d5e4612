/*
 * Extends ParentingBaseCard with a display title, one LibAlbum and a list of LibAudio entries; it
 * has no logic, and each field is only stored and returned by its accessor pair.
 */
package com.bravero.webser.parenting.api;

import com.dw.btime.dto.parenting.ParentingBaseCard;
import com.dw.btime.dto.library.LibAlbum;
import com.bravero.webser.library.api.LibAudio;

import java.util.List;

public class ParentingAlbumCard extends ParentingBaseCard {

    private String parentingAlbumTitle;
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

    /**
     * Keeps the caller's list reference rather than a copy, so later changes to that list show
     * through this card.
     */
    public void setAudios(List<LibAudio> audios) {
        this.audios = audios;
    }

}
