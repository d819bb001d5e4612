/*
 * Returns one topic on top of CommonRes: its SaleTopicDTO, a list of MallOptItemRecommend items,
 * and a SaleItemGuide.
 */
package com.bravero.webser.mall.opt.workbench;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.mall.opt.MallOptItemRecommend;

import java.util.List;

/**专题实体返回
 */
public class SaleTopicInfo extends CommonRes {
    private SaleTopicDTO saleTopic;
    private List<MallOptItemRecommend> itemList;
    private SaleItemGuide guide;

    /**
     * Each of the three fields is set on its own and is null until then. The getters return the
     * stored references.
     */
    public SaleTopicDTO getSaleTopic() {
        return saleTopic;
    }

    public void setSaleTopic(SaleTopicDTO saleTopic) {
        this.saleTopic = saleTopic;
    }

    public List<MallOptItemRecommend> getItemList() {
        return itemList;
    }

    public void setItemList(List<MallOptItemRecommend> itemList) {
        this.itemList = itemList;
    }

    public SaleItemGuide getGuide() {
        return guide;
    }

    public void setGuide(SaleItemGuide guide) {
        this.guide = guide;
    }
}
