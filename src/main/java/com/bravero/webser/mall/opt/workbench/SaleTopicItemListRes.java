/*
 * Returns a list of MallOptItemRecommend entries on top of CommonRes.
 */
package com.bravero.webser.mall.opt.workbench;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.mall.opt.MallOptItemRecommend;

import java.util.List;

/**返回 数据信息类
 */
public class SaleTopicItemListRes extends CommonRes {

    /**
     * Pins the serial version for Java serialization.
     */
    private static final long serialVersionUID      = 2879234671178464249L;
    /**数据详情 */
    List<MallOptItemRecommend> list;

    /**
     * list has package-private access, so classes in this package can read or replace it without
     * calling the accessors.
     */
    public List<MallOptItemRecommend> getList() {
        return list;
    }

    public void setList(List<MallOptItemRecommend> list) {
        this.list = list;
    }
}
