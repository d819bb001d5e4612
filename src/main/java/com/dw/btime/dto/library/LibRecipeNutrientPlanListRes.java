/*
 * Response extending CommonRes with a list of LibRecipeNutrientPlan entries and startIndex,
 * startId and listId values; the list is returned as stored and the numbers may each be null.
 */
package com.dw.btime.dto.library;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class LibRecipeNutrientPlanListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<LibRecipeNutrientPlan> list;

    public List<LibRecipeNutrientPlan> getList() {
        return list;
    }

    private Integer startIndex;

    public Integer getStartIndex() {
        return startIndex;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private Long listId;

    public Long getListId() {
        return listId;
    }
}
