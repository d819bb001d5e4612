/*
 * Mutable form header holding an id, a title, a creation time and a list of AutoFormItem
 * questions. setItems stores the given list reference without copying it, so later changes to that
 * list show through getItems.
 */
package com.bravero.webser.event.form.bean;

import java.util.Date;
import java.util.List;

public class AutoForm {
    private Long formId;
    private String title;
    private Date createTime;
    private List<AutoFormItem> items;

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getCreateTime() {
        return createTime;
    }

    public void setCreateTime(Date createTime) {
        this.createTime = createTime;
    }

    public List<AutoFormItem> getItems() {
        return items;
    }

    public void setItems(List<AutoFormItem> items) {
        this.items = items;
    }
}
