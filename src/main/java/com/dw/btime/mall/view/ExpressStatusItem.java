/*
 * List item of a given view type carrying one status string, set at construction and changeable
 * later.
 */
package com.dw.btime.mall.view;

import com.dw.btime.view.BaseItem;

public class ExpressStatusItem extends BaseItem {

    private String expressStatus;

    public ExpressStatusItem(int type, String str) {
        super(type);
        expressStatus = str;
    }

    public String getExpressStatus() {
        return expressStatus;
    }

    public void setExpressStatus(String expressStatus) {
        this.expressStatus = expressStatus;
    }
}
