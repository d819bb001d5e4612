/*
 * Mutable holder for search parameters: a form id, a paging window given by start and count, title
 * text, and a begin and end date range. Every field has a plain getter and setter with no
 * validation, so callers must check ranges themselves.
 */
package com.bravero.webser.event.opt;

import java.util.Date;

public class FormSearchBean {
    private Long formId;
    /**
     * Boxed, so an unset start or count stays null instead of defaulting to zero.
     */
    private Integer start;
    private Integer count;
    private String title;
    /**
     * Both dates are stored by reference, so a caller changing a Date after setting it also
     * changes this bean.
     */
    private Date begin;
    private Date end;

    public Long getFormId() {
        return formId;
    }

    public void setFormId(Long formId) {
        this.formId = formId;
    }

    public Integer getStart() {
        return start;
    }

    public void setStart(Integer start) {
        this.start = start;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Date getBegin() {
        return begin;
    }

    public void setBegin(Date begin) {
        this.begin = begin;
    }

    public Date getEnd() {
        return end;
    }

    public void setEnd(Date end) {
        this.end = end;
    }
}
