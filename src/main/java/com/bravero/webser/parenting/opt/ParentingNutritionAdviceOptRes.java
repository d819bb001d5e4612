/*
 * Wraps one ParentingNutritionAdviceOpt as the payload of a CommonRes response. The field is null
 * until setNutritionAdvice stores a reference.
 */
package com.bravero.webser.parenting.opt;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingNutritionAdviceOptRes extends CommonRes {
    private ParentingNutritionAdviceOpt nutritionAdvice;

    public ParentingNutritionAdviceOpt getNutritionAdvice() {
        return nutritionAdvice;
    }

    public void setNutritionAdvice(ParentingNutritionAdviceOpt nutritionAdvice) {
        this.nutritionAdvice = nutritionAdvice;
    }
}
