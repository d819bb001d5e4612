/*
 * Serializable category entry with a default flag, a type code, a tracking string, a Long id, a
 * name and an ItemDataList of content.
 */
package com.dw.btime.dto.community;

import com.bravero.webser.community.api.ItemDataList;
import com.google.gson.annotations.SerializedName;
import java.io.Serializable;

public class UserInfoCategory implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Gson reads and writes this field under the JSON key default, since default is a Java keyword
     * and cannot be a field name.
     */
    @SerializedName("default")
    private Boolean defaultCategory;

    /**
     * Boxed Boolean, so it returns null when the value is absent; treat null explicitly rather
     * than unboxing.
     */
    public Boolean getDefault() {
        return defaultCategory;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Long cid;

    public Long getCid() {
        return cid;
    }

    private ItemDataList itemDataList;

    public ItemDataList getItemDataList() {
        return itemDataList;
    }

    private String name;

    public String getName() {
        return name;
    }
}
