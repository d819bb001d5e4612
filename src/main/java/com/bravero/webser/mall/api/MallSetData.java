/*
 * Extends MallSet with what a set displays: a banner and the item data for its goods. Both are
 * stored as given and are null until set.
 */
package com.bravero.webser.mall.api;

import com.bravero.webser.mall.opt.MallOptSetItemData;

import java.util.List;

/**
 * 活动信息管理
 *
 */
public class MallSetData extends MallSet {
    //集合业务的横幅
    private MallBanner mallBanner;
    //设置集合具体商品信息
    private List<MallOptSetItemData> setItemDataList;

    public MallBanner getMallBanner() {
        return mallBanner;
    }

    public void setMallBanner(MallBanner mallBanner) {
        this.mallBanner = mallBanner;
    }

    public List<MallOptSetItemData> getSetItemDataList() {
        return setItemDataList;
    }

    public void setSetItemDataList(List<MallOptSetItemData> setItemDataList) {
        this.setItemDataList = setItemDataList;
    }
}
