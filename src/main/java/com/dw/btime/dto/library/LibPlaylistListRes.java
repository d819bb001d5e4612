/*
 * Response extending CommonRes with an Integer start, a list of LibPlaylist entries and a
 * playlistTitle string; all three are read-only and the list is returned as stored.
 */
package com.dw.btime.dto.library;

import com.bravero.webser.library.api.LibPlaylist;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class LibPlaylistListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Integer start;

    public Integer getStart() {
        return start;
    }

    private List<LibPlaylist> libPlaylistList;

    public List<LibPlaylist> getLibPlaylistList() {
        return libPlaylistList;
    }

    private String playlistTitle;

    public String getPlaylistTitle() {
        return playlistTitle;
    }
}
