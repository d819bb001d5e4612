/*
 * Tab row model copying name, type and selected flag from a SubTabInfo, either at construction or
 * through update.
 */
package com.dw.btime.view;

import com.dw.btime.dto.commons.SubTabInfo;

public class LifeTabItem extends BaseItem {
    public String name;
    public int tabType;
    public boolean selected;
    public LifeTabItem(int type, SubTabInfo tabInfo) {
        super(type);
        if (tabInfo != null) {
            name = tabInfo.getName();
            // A null type becomes 0 and a null selected flag becomes false; a null tabInfo leaves
            // every field as it was.
            tabType = tabInfo.getType() == null ? 0 : tabInfo.getType();
            selected = tabInfo.getSelected() != null && tabInfo.getSelected();
        }
    }

    public void update(SubTabInfo tabInfo) {
        if (tabInfo != null) {
            name = tabInfo.getName();
            tabType = tabInfo.getType() == null ? 0 : tabInfo.getType();
            selected = tabInfo.getSelected() != null && tabInfo.getSelected();
        }
    }

}
