/*
 * Response body that extends CommonRes with a list of ItemRecommendSetData records; the list is
 * stored and returned as given, with no copying or null check.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.mall.api.ItemRecommendSetData;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ItemRecommendSetRes extends CommonRes {
    private List<ItemRecommendSetData> itemRecommendSetList;

    public List<ItemRecommendSetData> getItemRecommendSetList() {
        return itemRecommendSetList;
    }

    public void setItemRecommendSetList(List<ItemRecommendSetData> itemRecommendSetList) {
        this.itemRecommendSetList = itemRecommendSetList;
    }

}
