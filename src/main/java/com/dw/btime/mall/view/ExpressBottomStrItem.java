/*
 * List item holding a view type and one string, set in the constructor and replaceable through its
 * setter.
 */
package com.dw.btime.mall.view;

import com.dw.btime.view.BaseItem;

public class ExpressBottomStrItem extends BaseItem {

    private String bottomStr;

    public ExpressBottomStrItem(int type, String str) {
        super(type);
        bottomStr = str;
    }

    public String getBottomStr() {
        return bottomStr;
    }

    public void setBottomStr(String bottomStr) {
        this.bottomStr = bottomStr;
    }
}
