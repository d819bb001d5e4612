/*
 * Mutable answer for one user and item: a Long option id and a free-text value. It has the same
 * fields as AutoFormResult except formId, and it is not Cloneable.
 */
package com.bravero.webser.event.form.bean;

public class FormAnswer {
    private Long uid;
    private Long itemId;
    private Long option;
    private String value;

    public Long getUid() {
        return uid;
    }

    public void setUid(Long uid) {
        this.uid = uid;
    }

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Long getOption() {
        return option;
    }

    public void setOption(Long option) {
        this.option = option;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
