/*
 * List item that marks an empty state, with a flag to tell a network failure apart from simply
 * having no data.
 */
package com.dw.btime.litclass.view;

import com.dw.btime.view.BaseItem;

public class LitEmptyItem extends BaseItem {
    public boolean netError;

    public LitEmptyItem(int type) {
        super(type);
    }
}
