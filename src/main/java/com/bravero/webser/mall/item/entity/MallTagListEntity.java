/*
 * Wraps a list of MallTagEntity in one serializable object.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;
import java.util.List;

/**
 * 标签实体列表
 *
 */

public class MallTagListEntity implements Serializable {
    private List<MallTagEntity> list;

    public MallTagListEntity() {
        super();
    }

    /**
     * Keeps the caller's list reference, not a copy. The no-arg constructor leaves it null.
     */
    public MallTagListEntity(List<MallTagEntity> list) {
        this.list = list;
    }

    public List<MallTagEntity> getList() {
        return list;
    }

    public void setList(List<MallTagEntity> list) {
        this.list = list;
    }
}
