/*
 * A MiniProgramBaseCard holding a nadviceId and a bid, a head object, a title for the item list
 * and the items themselves. itemListTitle and items are set independently, so the card can carry a
 * title with a null or empty list, or items with no title.
 */
package com.bravero.webser.parenting.miniprogram;

import java.util.List;

public class MiniProgramNutritionAdviceCard extends MiniProgramBaseCard {

    private Long nadviceId;

    private Long bid;

    private MiniProgramNutritionAdviceCardHead head;

    private String itemListTitle;

    /**
     * Stored by reference; no copy is taken on set or on get.
     */
    private List<MiniProgramNutritionAdviceCardItem> items;

    public MiniProgramNutritionAdviceCardHead getHead() {
        return head;
    }

    public void setHead(MiniProgramNutritionAdviceCardHead head) {
        this.head = head;
    }

    public String getItemListTitle() {
        return itemListTitle;
    }

    public void setItemListTitle(String itemListTitle) {
        this.itemListTitle = itemListTitle;
    }

    public List<MiniProgramNutritionAdviceCardItem> getItems() {
        return items;
    }

    public void setItems(List<MiniProgramNutritionAdviceCardItem> items) {
        this.items = items;
    }

    public Long getNadviceId() {
        return nadviceId;
    }

    public void setNadviceId(Long nadviceId) {
        this.nadviceId = nadviceId;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }
}
