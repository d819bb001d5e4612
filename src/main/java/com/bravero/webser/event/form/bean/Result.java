/*
 * Mutable answer entry holding an itemId, an Integer type and a string value. Unlike FormAnswer it
 * has no separate option field, only the value string.
 */
package com.bravero.webser.event.form.bean;

public class Result {
    private Long itemId;
    private Integer type;
    private String value;

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
