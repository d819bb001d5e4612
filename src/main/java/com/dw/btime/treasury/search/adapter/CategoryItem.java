/*
 * List row holding one recent-search string, tagged with its view type.
 */
package com.dw.btime.treasury.search.adapter;

import com.dw.btime.view.BaseItem;

public class CategoryItem extends BaseItem {
    public String recentData;

    public CategoryItem(int viewType, String recentData) {
        super(viewType);
        this.recentData = recentData;
    }
}
