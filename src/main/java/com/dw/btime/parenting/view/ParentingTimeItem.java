package com.dw.btime.parenting.view;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.parenting.ParentingBaseCard;
import com.dw.btime.view.BaseItem;

import java.util.Date;
import java.util.List;

/**
 * Timeline row shown above a card: the card's type, status, update time and participators, with
 * the babies the text is built for. The unread counts are filled in by ParentingUtils.
 */
public class ParentingTimeItem extends BaseItem {
    public int type;
    public int status;
    public Date updateTime;
    public List<Relative> participators;
    public List<BabyData> babyList;
    public int yuerCount;
    public int taskCount;
    public boolean noTask = true;

    public ParentingTimeItem(int itemType, ParentingBaseCard card, List<BabyData> babyList) {
        super(itemType);
        this.babyList = babyList;
        if (card != null) {
            type = card.getType() == null ? 0 : card.getType();
            status = card.getStatus() == null ? 0 : card.getStatus();
            updateTime = card.getUpdateTime();
            participators = card.getParticipators();
        }
    }
}
