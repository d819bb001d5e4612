/*
 * Groups a caller-built list of HdToolsItem rows under one view type. The list reference is stored
 * as given, with no copy or null check.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

import java.util.List;

public class HdModuleItem extends BaseItem {
    private List<HdToolsItem> cardList ;

    public HdModuleItem(int type,  List<HdToolsItem> item) {
        super(type);
        this.cardList = item;
    }


    public List<HdToolsItem> getCardList() {
        return cardList;
    }

    public void setCardList(List<HdToolsItem> cardList) {
        this.cardList = cardList;
    }
}
