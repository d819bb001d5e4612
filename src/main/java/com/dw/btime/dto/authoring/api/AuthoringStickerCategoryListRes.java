/*
 * Response that adds a list of AuthoringStickerCategory entries to CommonRes, together with three
 * values named startId, startIndex and listId that AuthoringStickerSeriesListRes also carries.
 * Every value here is read-only and may be null.
 */
package com.dw.btime.dto.authoring.api;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class AuthoringStickerCategoryListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<AuthoringStickerCategory> categories;

    public List<AuthoringStickerCategory> getCategories() {
        return categories;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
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
