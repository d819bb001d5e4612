/*
 * One community category: an id and name that can be set, a default flag, an ItemDataList and a
 * list of AdBanner entries. Only id and name have setters; the other fields are readable only.
 */
package com.dw.btime.dto.community;

import com.bravero.webser.ad.api.AdBanner;
import com.bravero.webser.community.api.ItemDataList;
import java.util.List;
import java.io.Serializable;

public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private ItemDataList itemDataList;

    public ItemDataList getItemDataList() {
        return itemDataList;
    }

    private List<AdBanner> adList;

    public List<AdBanner> getAdList() {
        return adList;
    }

    private Long id;

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    /**
     * The getter is named getIsDefault to match the field name, and it returns a wrapper that may
     * be null.
     */
    private Boolean isDefault;

    public Boolean getIsDefault() {
        return isDefault;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
