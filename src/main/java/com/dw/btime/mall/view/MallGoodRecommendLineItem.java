/*
 * Row item holding two recommended goods, left and right, each with its own FileItem; callers fill
 * these fields after construction.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.Common;

public class MallGoodRecommendLineItem extends Common.Item {
    public MallItemRecommend leftItem;
    public MallItemRecommend rightItem;

    public FileItem leftFileItem;
    public FileItem rightFileItem;

    public MallGoodRecommendLineItem(int viewType) {
        super(viewType);

    }
}
