/*
 * Extends ParentingBaseCard with a list of ParentingDailyNewsItem entries, which its getter
 * returns by reference.
 */
package com.dw.btime.dto.parenting;

import java.util.List;

public class ParentingDailyNewsCard extends ParentingBaseCard {

    private static final long serialVersionUID = 1L;

    private List<ParentingDailyNewsItem> items;

    public List<ParentingDailyNewsItem> getItems() {
        return items;
    }
}
