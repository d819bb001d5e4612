/*
 * Represents a node with an id, a name and a URL that can hold further nodes of its own type, so
 * instances nest to any depth.
 */
package com.bravero.webser.mall.api;

import java.util.List;
import java.io.Serializable;

public class MallItemPropData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Child nodes of the same type; both null and an empty list can mark a leaf, so code walking
     * the nesting must check for both.
     */
    private List<MallItemPropData> list;

    public List<MallItemPropData> getList() {
        return list;
    }

    public void setList(List<MallItemPropData> list) {
        this.list = list;
    }
}
