/*
 * Response holding a list of ParentingTab entries on top of CommonRes; the setter stores the given
 * list without copying it.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ParentingTabListRes extends CommonRes{

    private List<ParentingTab> tabs;

    public List<ParentingTab> getTabs() {
        return tabs;
    }

    public void setTabs(List<ParentingTab> tabs) {
        this.tabs = tabs;
    }
}
