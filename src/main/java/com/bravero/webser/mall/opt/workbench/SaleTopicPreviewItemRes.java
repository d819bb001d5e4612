/*
 * Adds to the CommonRes response one list of SaleTopicPreviewItem entries, stored and returned as
 * the same reference and null when never set.
 */
package com.bravero.webser.mall.opt.workbench;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleTopicPreviewItemRes extends CommonRes {
    private List<SaleTopicPreviewItem> itemDatas;

    public List<SaleTopicPreviewItem> getItemDatas() {
        return itemDatas;
    }

    public void setItemDatas(List<SaleTopicPreviewItem> itemDatas) {
        this.itemDatas = itemDatas;
    }
}
