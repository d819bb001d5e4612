/*
 * List item that carries only a title string alongside the view type passed to Common.Item.
 */
package com.dw.btime.mall.view;

import com.dw.btime.view.Common;

public class MallGoodRecommendTitleItem extends Common.Item {
    public String title;

    public MallGoodRecommendTitleItem(int viewType, String title) {
        super(viewType);
        this.title = title;
    }
}
