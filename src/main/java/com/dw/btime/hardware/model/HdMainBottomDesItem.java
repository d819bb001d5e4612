/*
 * Row marker with no data of its own beyond its view type.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdMainBottomDesItem extends BaseItem {
    public HdMainBottomDesItem(int type) {
        super(type);
    }
}
