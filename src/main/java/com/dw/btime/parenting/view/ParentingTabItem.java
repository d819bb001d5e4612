/*
 * Tab item copied from a ParentingTab, where a null type becomes 0 and a null selected flag
 * becomes false. update applies the same mapping in place, and a null tab leaves every field
 * unchanged.
 */
package com.dw.btime.parenting.view;

import com.dw.btime.dto.parenting.ParentingTab;
import com.dw.btime.view.BaseItem;

public class ParentingTabItem extends BaseItem {
    public String title;
    public int tabType;
    public boolean selected;

    public ParentingTabItem(int itemType, ParentingTab tab) {
        super(itemType);
        if (tab != null) {
            title = tab.getTitle();
            tabType = tab.getType() == null ? 0 : tab.getType().intValue();
            selected = tab.getSelected() != null && tab.getSelected();
        }
    }

    public void update(ParentingTab tab) {
        if (tab != null) {
            title = tab.getTitle();
            tabType = tab.getType() == null ? 0 : tab.getType().intValue();
            selected = tab.getSelected() != null && tab.getSelected();
        }
    }
}
