/*
 * A MiniProgramBaseCard with a bid and a list of MiniProgramTask items; nothing here checks that
 * the items' own bid values match the card's bid.
 */
package com.bravero.webser.parenting.miniprogram;

import java.util.List;

public class MiniProgramTaskCard extends MiniProgramBaseCard {

    private Long bid;

    private List<MiniProgramTask> items;

    public List<MiniProgramTask> getItems() {
        return items;
    }

    public void setItems(List<MiniProgramTask> items) {
        this.items = items;
    }

    public Long getBid() {
        return bid;
    }

    public void setBid(Long bid) {
        this.bid = bid;
    }

}
