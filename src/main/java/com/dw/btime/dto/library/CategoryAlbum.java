/*
 * Groups a list of LibAlbum entries under an Integer categoryId; both are read-only and returned
 * as stored.
 */
package com.dw.btime.dto.library;

import java.util.List;
import java.io.Serializable;

public class CategoryAlbum implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer categoryId;

    public Integer getCategoryId() {
        return categoryId;
    }

    private List<LibAlbum> albums;

    public List<LibAlbum> getAlbums() {
        return albums;
    }
}
