/*
 * CommonRes response carrying HDThemeAlbum results directly, with listId, startIndex and startId
 * alongside. It holds the fields of HDThemeAlbumListData other than title and subhead, set
 * straight on the response instead of in a nested object.
 */
package com.dw.btime.dto.hardware.theme;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class HDThemeAlbumSearchRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Long listId;

    public Long getListId() {
        return listId;
    }

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private List<HDThemeAlbum> themeAlbums;

    public List<HDThemeAlbum> getThemeAlbums() {
        return themeAlbums;
    }
}
