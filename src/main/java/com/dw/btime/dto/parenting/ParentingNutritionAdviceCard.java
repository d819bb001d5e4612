/*
 * Nutrition advice card built from a head object, a titled list of items and an id, on top of the
 * ParentingBaseCard fields. itemListTitle sits beside the items rather than inside them, so it
 * must be set on its own.
 */
package com.dw.btime.dto.parenting;

import java.util.List;

public class ParentingNutritionAdviceCard extends ParentingBaseCard{

    private Long nadviceId;
    private String itemListTitle;
    /**
     * The items list is stored as the given reference, and an empty or null list is accepted
     * without complaint.
     */
    private List<ParentingNutritionAdviceCardItem> items;
    private ParentingNutritionAdviceCardHead head;

    public ParentingNutritionAdviceCardHead getHead() {
        return head;
    }

    public void setHead(ParentingNutritionAdviceCardHead head) {
        this.head = head;
    }

    public String getItemListTitle() {
        return itemListTitle;
    }

    public void setItemListTitle(String itemListTitle) {
        this.itemListTitle = itemListTitle;
    }

    public List<ParentingNutritionAdviceCardItem> getItems() {
        return items;
    }

    public void setItems(List<ParentingNutritionAdviceCardItem> items) {
        this.items = items;
    }

    public Long getNadviceId() {
        return nadviceId;
    }

    public void setNadviceId(Long nadviceId) {
        this.nadviceId = nadviceId;
    }
}
