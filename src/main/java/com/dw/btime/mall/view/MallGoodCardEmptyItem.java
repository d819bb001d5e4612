/*
 * Empty-state list row whose single flag, fixed at construction, says whether it is the
 * recommended-goods case.
 */
package com.dw.btime.mall.view;

import com.dw.btime.view.Common;

public class MallGoodCardEmptyItem extends Common.Item {

    public boolean isRecommendGoodEmpty;
    public MallGoodCardEmptyItem(int itemType, boolean isRecommendGoodEmpty) {
        super(itemType);
        this.isRecommendGoodEmpty = isRecommendGoodEmpty;
    }
}
