/*
 * Holds a title and a description string for one reason entry; both start null and are independent
 * read-write bean properties.
 */
package com.bravero.webser.mall.api;

import java.io.Serializable;

public class MallRejectReason implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String desc;

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }
}
