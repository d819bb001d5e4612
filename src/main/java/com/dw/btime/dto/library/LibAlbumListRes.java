/*
 * Response extending CommonRes with a list of LibAlbum plus start, startIndex and listId values;
 * the class only exposes them and does not relate them to one another.
 */
package com.dw.btime.dto.library;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class LibAlbumListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<LibAlbum> list;

    public List<LibAlbum> getList() {
        return list;
    }

    private Integer start;

    public Integer getStart() {
        return start;
    }

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    private Long listId;

    public Long getListId() {
        return listId;
    }
}
