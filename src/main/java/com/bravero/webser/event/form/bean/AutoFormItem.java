/*
 * Mutable question entry tied to a form by formId, with an itemId, a title, an Integer type, an
 * Integer order, an optionIds string and a list of AutoFormOption objects. optionIds and options
 * are separate fields, and setting one never updates the other. Code that builds options from
 * optionIds has to keep the two consistent itself.
 */
package com.bravero.webser.event.form.bean;

import java.util.List;

public class AutoFormItem {
    private Long itemId;
    private Long formId;
    private String title;
    private Integer type;
    /**
     * A plain Integer with no range check; duplicates or nulls are accepted as given.
     */
    private Integer order;
    private String optionIds;
    /**
     * Set independently of optionIds, so a null or empty list here says nothing about whether
     * optionIds is empty.
     */
    private List<AutoFormOption> options;

    public Long getItemId() {
        return itemId;
    }

    public void setItemId(Long itemId) {
        this.itemId = itemId;
    }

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

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getOrder() {
        return order;
    }

    public void setOrder(Integer order) {
        this.order = order;
    }

    public String getOptionIds() {
        return optionIds;
    }

    public void setOptionIds(String optionIds) {
        this.optionIds = optionIds;
    }

    public List<AutoFormOption> getOptions() {
        return options;
    }

    public void setOptions(List<AutoFormOption> options) {
        this.options = options;
    }
}
