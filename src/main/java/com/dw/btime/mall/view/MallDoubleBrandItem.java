/*
 * Holds up to two brand items shown side by side as one list row; either field may be null.
 */
package com.dw.btime.mall.view;

import com.dw.btime.view.Common;

public class MallDoubleBrandItem extends Common.Item{
    public MallFamousBrandItem brandItem1;
    public MallFamousBrandItem brandItem2;

    public MallDoubleBrandItem(int viewType) {
        super(viewType);
    }
}
