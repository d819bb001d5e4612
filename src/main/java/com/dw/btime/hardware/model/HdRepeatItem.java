/*
 * Selectable list row with a title, a selected flag and a flag for drawing a bottom line. Callers
 * set all three after construction, and they start as null, false and false.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdRepeatItem extends BaseItem {
    private String title;
    private boolean select;
    private boolean hasBottomLine;

    public HdRepeatItem(int viewType) {
        super(viewType);
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isHasBottomLine() {
        return hasBottomLine;
    }

    public void setHasBottomLine(boolean hasBottomLine) {
        this.hasBottomLine = hasBottomLine;
    }
}
