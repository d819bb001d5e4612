/*
 * Card item for an evaluation card that copies track info, completion, texts, url and bid from a
 * ParentingEvaluationCard, on top of what ParentingBaseCardItem keeps. The card update refreshes
 * the same fields, while update(boolean) only changes completion locally.
 */
package com.dw.btime.parenting.view;

import com.dw.btime.dto.parenting.ParentingEvaluationCard;

public class ParentEvaCardItem extends ParentingBaseCardItem {
    public String logTrackInfo;
    public int completed;
    public String content;
    public String completedContent;
    public String url;
    public long bid;
    public ParentEvaCardItem(int itemType, ParentingEvaluationCard card) {
        super(itemType, card);
        if (card != null) {
            this.logTrackInfo = card.getLogTrackInfo();
            // A null completed or bid leaves the field at its current value, which is 0 for a new
            // item.
            if (card.getCompleted() != null) {
                this.completed = card.getCompleted();
            }
            this.content = card.getContent();
            this.completedContent = card.getCompletedContent();
            this.url = card.getUrl();
            if (card.getBid() != null) {
                this.bid = card.getBid();
            }
        }
    }

    public void update(ParentingEvaluationCard card) {
        super.update(card);
        if (card != null) {
            this.logTrackInfo = card.getLogTrackInfo();
            if (card.getCompleted() != null) {
                this.completed = card.getCompleted();
            }
            this.content = card.getContent();
            this.completedContent = card.getCompletedContent();
            this.url = card.getUrl();
            if (card.getBid() != null) {
                this.bid = card.getBid();
            }
        }
    }

    /**
     * Stores true as 1 and false as 0, the same int form that completed takes from the card.
     */
    public void update(boolean complete) {
        this.completed = complete ? 1 : 0;
    }
}
