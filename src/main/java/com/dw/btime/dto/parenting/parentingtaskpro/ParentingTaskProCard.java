/*
 * Extends the base card with a list of task items; the list reference is stored and returned as is
 * and may be null.
 */
package com.dw.btime.dto.parenting.parentingtaskpro;

import com.dw.btime.dto.parenting.ParentingBaseCard;

import java.util.List;

public class ParentingTaskProCard extends ParentingBaseCard {
    private List<ParentingTaskProItem> items;

    public List<ParentingTaskProItem> getItems() {
        return items;
    }

    public void setItems(List<ParentingTaskProItem> items) {
        this.items = items;
    }
}
