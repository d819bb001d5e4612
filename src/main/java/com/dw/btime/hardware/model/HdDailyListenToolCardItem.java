/*
 * Wraps a daily-listen tool card DTO for a list row by converting every entry of its tool list, in
 * order, into an HdToolsItem with inner type 0.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.dto.hardware.audio.HDDailyListenToolCard;
import com.dw.btime.dto.hardware.audio.HDTools;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class HdDailyListenToolCardItem extends BaseItem {
    private List<HdToolsItem> cardList;

    public HdDailyListenToolCardItem(int type,HDDailyListenToolCard toolCard) {
        super(type);
        update(toolCard);
    }

    public void update(HDDailyListenToolCard toolCard){
        // A null card or a null list returns early and leaves any earlier cardList in place.
        if (toolCard == null) {
            return;
        }
        if(toolCard.getList()==null){
            return;
        }
        // A fresh list is built on each update, so a list handed out earlier by getCardList keeps
        // its old contents. Entries are not null-checked here.
        cardList=new ArrayList<>();
        List<HDTools> list = toolCard.getList();
        for (int i = 0; i < list.size(); i++) {
            HDTools item = list.get(i);
            HdToolsItem toolsItem = new HdToolsItem(0,item);
            cardList.add(toolsItem);
        }
    }

    public List<HdToolsItem> getCardList() {
        return cardList;
    }

    public void setCardList(List<HdToolsItem> cardList) {
        this.cardList = cardList;
    }
}
