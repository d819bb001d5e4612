/*
 * A module header row that holds a title and optional right-side text, shown by
 * RecipeModuleTitleView.
 */
package com.dw.btime.treasury.recipe.view;

import com.dw.btime.view.BaseItem;

public class RecipeModuleTitleItem extends BaseItem {

    public String title;
    public String rightStr;

    public RecipeModuleTitleItem(String title, String rightStr, int type) {
        super(type);
        this.title = title;
        this.rightStr = rightStr;
    }
}
