/*
 * Card carrying a list of LibPlaylist objects over the ParentingBaseCard fields; the list is kept
 * by reference and may be null or empty.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.library.api.LibPlaylist;

import java.util.List;

public class ParentingSelectedAlbumCard extends ParentingBaseCard{

    private List<LibPlaylist> playlists;

    public List<LibPlaylist> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(List<LibPlaylist> playlists) {
        this.playlists = playlists;
    }
}
