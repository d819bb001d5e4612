/*
 * Holds a property entry with numIId, id and fid identifiers, a name, a url and a child list of
 * the same type, so entries nest into a tree. Each accessor stores or returns its field directly.
 */
package com.bravero.webser.mall.item.entity;

import java.util.List;
import java.io.Serializable;

public class MallOptItemPropDataEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long numIId;

    public Long getNumIId() {
        return numIId;
    }

    public void setNumIId(Long numIId) {
        this.numIId = numIId;
    }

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

    private Long fid;

    public Long getFid() {
        return fid;
    }

    public void setFid(Long fid) {
        this.fid = fid;
    }

    /**
     * Children can hold their own lists, so the nesting can be any depth. A null list means none
     * were set, and the getter returns the stored list itself, so changes made through it change
     * this entity.
     */
    private List<MallOptItemPropDataEntity> list;

    public List<MallOptItemPropDataEntity> getList() {
        return list;
    }

    public void setList(List<MallOptItemPropDataEntity> list) {
        this.list = list;
    }
}
