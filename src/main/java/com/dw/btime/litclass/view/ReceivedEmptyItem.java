/*
 * List row model for an empty state, carrying the view type and a subtype.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.view.BaseItem;

public class ReceivedEmptyItem extends BaseItem {
    public int subType;

    public ReceivedEmptyItem(int viewType, int subType) {
        super(viewType);
        this.subType = subType;
    }
}
