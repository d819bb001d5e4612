/*
 * Mutable tab settings: an Integer type, a Boolean selected flag and a title, each with a getter
 * and a setter.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingTab implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    /**
     * selected is a boxed Boolean, so if (tab.getSelected()) throws NullPointerException when the
     * flag was never set.
     */
    private Boolean selected;

    public Boolean getSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
