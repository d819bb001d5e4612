/*
 * Serializable wrapper around a single list of CareIndex; the list is null until set and is
 * returned exactly as stored.
 */
package com.bravero.webser.pregnant.opt;

import java.io.Serializable;
import java.util.List;

/**
 * 关怀项目指标列表类
 */
@SuppressWarnings("serial")
public class CareIndexList implements Serializable {

    private List<CareIndex> list;

    public List<CareIndex> getList() {
        return list;
    }

    public void setList(List<CareIndex> list) {
        this.list = list;
    }
}
