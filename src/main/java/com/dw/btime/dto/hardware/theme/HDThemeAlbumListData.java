/*
 * Serializable page of HDThemeAlbum entries with a title and a subhead, plus listId, startId and
 * startIndex values. HDThemeAlbumSearchRes declares the same three position fields.
 * HDThemeTypeDetailRes and HDThemeTypeHomeRes each nest two instances of this class.
 */
package com.dw.btime.dto.hardware.theme;

import java.util.List;
import java.io.Serializable;

public class HDThemeAlbumListData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<HDThemeAlbum> themeAlbums;

    public List<HDThemeAlbum> getThemeAlbums() {
        return themeAlbums;
    }

    private Long listId;

    public Long getListId() {
        return listId;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String subhead;

    public String getSubhead() {
        return subhead;
    }
}
