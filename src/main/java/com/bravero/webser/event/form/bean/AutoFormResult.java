/*
 * Mutable answer row keyed by formId, uid and itemId, holding a Long option and a string value. It
 * overrides clone publicly with a covariant return type, so a filled row can be copied and then
 * varied per item.
 */
package com.bravero.webser.event.form.bean;

public class AutoFormResult implements Cloneable {
    private Long formId;
    private Long uid;
    private Long itemId;
    private Long option;
    private String value;

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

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

    @Override
    public AutoFormResult clone() {
        try {
            // Shallow copy. The Long and String fields are immutable, so the copy can share them,
            // and setters on one copy never affect the other.
            return (AutoFormResult) super.clone();
        } catch (CloneNotSupportedException e) {
            // Unreachable, because the class implements Cloneable; null is returned only to
            // satisfy the checked exception.
            return null;
        }
    }
}
