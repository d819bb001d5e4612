/*
 * Represents a category node that may hold child categories of the same type, ad banners, a
 * recommend flag, name, picture and type codes. Only recommend can be changed after construction;
 * the rest are read-only.
 */
package com.dw.btime.dto.library;

import com.bravero.webser.ad.api.AdBanner;
import java.util.List;
import java.io.Serializable;

public class Category implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    public Integer getId() {
        return id;
    }

    /**
     * A self-typed list, so categories can nest to any depth; recursing into it throws
     * NullPointerException at a node whose list is null unless checked.
     */
    private List<Category> list;

    public List<Category> getList() {
        return list;
    }

    private List<AdBanner> adList;

    public List<AdBanner> getAdList() {
        return adList;
    }

    private Boolean recommend;

    public Boolean getRecommend() {
        return recommend;
    }

    public void setRecommend(Boolean recommend) {
        this.recommend = recommend;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private String name;

    public String getName() {
        return name;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }
}
