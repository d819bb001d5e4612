/*
 * Pairs a list item's type, passed to BaseItem, with a subtitle string.
 */
package com.dw.btime.treasury.view;

import com.dw.btime.view.BaseItem;

public class TreasurySubTitleItem extends BaseItem {
    public String mSubtitle;

    public TreasurySubTitleItem(int type, String subtitle) {
        super(type);
        mSubtitle = subtitle;
    }
}
