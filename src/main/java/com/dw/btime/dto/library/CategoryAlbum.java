package com.dw.btime.dto.library;

import java.io.Serializable;

public class CategoryAlbum implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer categoryId;

    public Integer getCategoryId() {
        return categoryId;
    }

    private String albums;

    public String getAlbums() {
        return albums;
    }
}
