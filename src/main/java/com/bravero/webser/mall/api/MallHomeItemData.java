/*
 * Serializable read-only child entry of a home item, carrying a type, data, url and name through
 * getters only.
 */
package com.bravero.webser.mall.api;

import java.io.Serializable;

public class MallHomeItemData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String data;

    public String getData() {
        return data;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String name;

    public String getName() {
        return name;
    }
}
