/*
 * A list row item that carries a search keyword with its row type.
 */
package com.dw.btime.treasury.recipe.view;

import com.dw.btime.view.BaseItem;

public class RecipeSearchItem extends BaseItem {

    public String keyWord;

    public RecipeSearchItem(int type, String keyWord) {
        super(type);
        this.keyWord = keyWord;
    }
}
