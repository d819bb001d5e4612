/*
 * List row model holding two MallRecommItem entries, both null until the caller assigns them.
 */
package com.dw.btime.mall.view;

import com.dw.btime.view.Common;

public class MallDoubleRecommItem extends Common.Item {
    public MallRecommItem recommItem1;
    public MallRecommItem recommItem2;

    public MallDoubleRecommItem(int itemType) {
        super(itemType);
    }
}
