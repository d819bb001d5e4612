/*
 * Holds the fields shared by parenting cards, copied from a ParentingBaseCard: title, more link,
 * card type, status, update time, participants, puId and timeline flag. Null numbers become 0 and
 * a null timeline flag becomes false. The constructor and update apply the same mapping, so an
 * item can be built once and then refreshed in place.
 */
package com.dw.btime.parenting.view;

import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.parenting.ParentingBaseCard;
import com.dw.btime.view.BaseItem;

import java.util.Date;
import java.util.List;

public class ParentingBaseCardItem extends BaseItem {
    public String title;
    /**
     * Card type read from the server data, separate from the view item type passed to BaseItem's
     * constructor.
     */
    public int type;
    public int status;
    public String moreUrl;
    public Date updateTime;
    public long puId;
    public List<Relative> participator;
    public int cardIndex;
    public boolean showTimeline;

    /**
     * Leaves every card field at its Java default (null, 0 or false) until update fills it.
     */
    public ParentingBaseCardItem(int type) {
        super(type);
    }

    public ParentingBaseCardItem(int itemType, ParentingBaseCard card) {
        super(itemType);
        if (card != null) {
            this.title = card.getTitle();
            this.moreUrl = card.getMoreUrl();
            this.type = card.getType() == null ? 0 : card.getType();
            this.updateTime = card.getUpdateTime();
            this.status = card.getStatus() == null ? 0 : card.getStatus();
            this.participator = card.getParticipators();
            this.puId = card.getPuId() == null ? 0 : card.getPuId();
            this.showTimeline = card.getShowTimeline() != null ? card.getShowTimeline().booleanValue() : false;
        }
    }

    /**
     * Repeats the constructor's field mapping for an existing item. A null card leaves the current
     * values in place. A new field must be added to both places to stay consistent.
     */
    protected void update(ParentingBaseCard card) {
        if (card != null) {
            this.title = card.getTitle();
            this.moreUrl = card.getMoreUrl();
            this.type = card.getType() == null ? 0 : card.getType();
            this.updateTime = card.getUpdateTime();
            this.status = card.getStatus() == null ? 0 : card.getStatus();
            this.participator = card.getParticipators();
            this.puId = card.getPuId() == null ? 0 : card.getPuId();
            this.showTimeline = card.getShowTimeline() != null ? card.getShowTimeline().booleanValue() : false;
        }
    }
}
