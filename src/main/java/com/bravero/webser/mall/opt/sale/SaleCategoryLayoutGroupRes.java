/*
 * Response type that adds one SaleCategoryLayoutGroup payload to whatever CommonRes carries; the
 * payload stays null until it is set.
 */
package com.bravero.webser.mall.opt.sale;

import com.bravero.webser.commons.api.CommonRes;

public class SaleCategoryLayoutGroupRes extends CommonRes{

    private SaleCategoryLayoutGroup categoryLayoutGroup;

    public SaleCategoryLayoutGroup getCategoryLayoutGroup() {
        return categoryLayoutGroup;
    }

    public void setCategoryLayoutGroup(SaleCategoryLayoutGroup categoryLayoutGroup) {
        this.categoryLayoutGroup = categoryLayoutGroup;
    }
}
