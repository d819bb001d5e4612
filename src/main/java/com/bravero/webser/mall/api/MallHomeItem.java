/*
 * Serializable home-page entry with a type, a String id, a name, a data string and a list of
 * MallHomeItemData children, all exposed through getters only.
 */
package com.bravero.webser.mall.api;

import java.util.List;
import java.io.Serializable;

public class MallHomeItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String id;

    public String getId() {
        return id;
    }

    private String name;

    public String getName() {
        return name;
    }

    private String data;

    public String getData() {
        return data;
    }

    /**
     * The child list is returned as stored, so callers that change it change this item.
     */
    private List<MallHomeItemData> list;

    public List<MallHomeItemData> getList() {
        return list;
    }
}
