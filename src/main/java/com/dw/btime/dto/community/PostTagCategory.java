/*
 * Serializable category entry pairing a Long id, an Integer type code and a name with an
 * ItemDataList of content.
 */
package com.dw.btime.dto.community;

import com.bravero.webser.community.api.ItemDataList;
import java.io.Serializable;

public class PostTagCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Held by reference; the getter returns this instance itself, or null.
     */
    private ItemDataList itemDataList;

    public ItemDataList getItemDataList() {
        return itemDataList;
    }

    private Long cid;

    public Long getCid() {
        return cid;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String name;

    public String getName() {
        return name;
    }
}
