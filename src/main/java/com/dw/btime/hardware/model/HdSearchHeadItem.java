/*
 * Search header row that carries one flag, false until it is set, saying whether an animation is
 * needed.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdSearchHeadItem extends BaseItem {
    private boolean needAnim;

    public HdSearchHeadItem(int type) {
        super(type);
    }

    public boolean isNeedAnim() {
        return needAnim;
    }

    public void setNeedAnim(boolean needAnim) {
        this.needAnim = needAnim;
    }
}
