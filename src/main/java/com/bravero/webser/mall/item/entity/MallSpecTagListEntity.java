/*
 * Wraps a list of MallSpecTagEntity in one serializable object so the list can be passed or stored
 * as a single value.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 商品使用标签实体列表
 *
 */

public class MallSpecTagListEntity implements Serializable {
    private static final long serialVersionUID = -2199927668569144601L;

    private List<MallSpecTagEntity> list;

    public MallSpecTagListEntity() {
        super();
    }

    /**
     * Stores the caller's list reference as given, so later changes to that list show through this
     * object. The no-arg constructor leaves the list null.
     */
    public MallSpecTagListEntity(List<MallSpecTagEntity> list) {
        this.list = list;
    }

    public List<MallSpecTagEntity> getList() {
        return list;
    }

    public void setList(List<MallSpecTagEntity> list) {
        this.list = list;
    }
}
