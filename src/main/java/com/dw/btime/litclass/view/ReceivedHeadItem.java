/*
 * List row model for a header, holding the view type and a subtype.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.view.BaseItem;

public class ReceivedHeadItem extends BaseItem {
    public int subType;

    public ReceivedHeadItem(int viewType, int subType) {
        super(viewType);
        this.subType = subType;
    }
}
