package com.dw.btime.parenting.view;

import com.dw.btime.dto.parenting.ParentingBaseCard;

/**
 * Section title row of a card. showDiv is false when a row of the same card follows the title
 * directly, true when the title stands alone.
 */
public class ParentingTitleItem extends ParentingBaseCardItem {
    public String logTrackInfo;
    public boolean showDiv;

    public ParentingTitleItem(int itemType, ParentingBaseCard card, boolean showDiv) {
        super(itemType, card);
        this.showDiv = showDiv;
    }
}
