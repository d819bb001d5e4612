/*
 * Serializable holder for three strings, tag, text and url, each stored and returned as given with
 * no parsing or checks.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

public class SaleCartRebateTipEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tag;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * url is kept as an unvalidated String.
     */
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
