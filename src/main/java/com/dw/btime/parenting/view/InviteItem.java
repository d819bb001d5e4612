/*
 * List item carrying a bid, a title and an isInviteDad flag, and nothing more.
 */
package com.dw.btime.parenting.view;

import com.dw.btime.view.BaseItem;

public class InviteItem extends BaseItem {
    public long bid;
    public String title;
    public boolean isInviteDad;
    public InviteItem(int itemType) {
        super(itemType);
    }
}
