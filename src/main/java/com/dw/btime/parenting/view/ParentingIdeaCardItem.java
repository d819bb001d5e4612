/*
 * Parenting idea card item with public title and type fields, built through the base card item.
 */
package com.dw.btime.parenting.view;

import com.dw.btime.dto.parenting.ParentingBaseCard;

public class ParentingIdeaCardItem extends ParentingBaseCardItem{
    public String title;
    public int type;

    public ParentingIdeaCardItem(int type, ParentingBaseCard card) {
        super(type, card);
    }
}
