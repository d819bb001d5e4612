/*
 * Key and value text for a self-check row, set through setters after construction with only the
 * row type.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.view.BaseItem;

public class HdSelfCheckItem extends BaseItem {
    /**
     * This private field hides the key field that other items in this package inherit from
     * BaseItem, so getKey and setKey touch only this one.
     */
    private String key;
    private String value;

    public HdSelfCheckItem(int itemType) {
        super(itemType);
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
