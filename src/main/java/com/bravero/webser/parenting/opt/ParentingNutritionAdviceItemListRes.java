/*
 * Carries a list of ParentingNutritionAdviceItem as the payload of a CommonRes response. The list
 * reference is stored and returned as is, and it is null until set.
 */
package com.bravero.webser.parenting.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ParentingNutritionAdviceItemListRes extends CommonRes {
    private List<ParentingNutritionAdviceItem> list;

    public List<ParentingNutritionAdviceItem> getList() {
        return list;
    }

    public void setList(List<ParentingNutritionAdviceItem> list) {
        this.list = list;
    }
}
