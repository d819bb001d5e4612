/*
 * Holds a title, a des string and a url in one serializable bean whose getters and setters read
 * and write each field directly, with no checks or conversion.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

public class MallItemBuyerTrailEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String des;

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
