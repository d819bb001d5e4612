/*
 * Response extending CommonRes with a list of LibRecipe plus startId, startIndex and listId;
 * startId and listId are Long while startIndex is Integer, and each may be null.
 */
package com.dw.btime.dto.library;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class LibRecipeListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<LibRecipe> list;

    public List<LibRecipe> getList() {
        return list;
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
