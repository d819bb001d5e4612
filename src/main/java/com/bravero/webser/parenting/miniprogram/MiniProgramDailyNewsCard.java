/*
 * A MiniProgramBaseCard whose only added state is a list of MiniProgramDailyNewsItem, stored and
 * returned by reference.
 */
package com.bravero.webser.parenting.miniprogram;

import java.util.List;

public class MiniProgramDailyNewsCard extends MiniProgramBaseCard {

    private List<MiniProgramDailyNewsItem> items;

    public List<MiniProgramDailyNewsItem> getItems() {
        return items;
    }

    public void setItems(List<MiniProgramDailyNewsItem> items) {
        this.items = items;
    }
}
