/*
 * Response object that adds a list of CategoryOpt entries to CommonRes. The list is stored and
 * returned as the same reference, and it stays null until set.
 */
package com.bravero.webser.mall.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * 类别列表数据返回对象
 *
 */

public class CategoryOptListRes extends CommonRes {
    private static final long serialVersionUID = 1L;
    private List<CategoryOpt> list;

    public void setList(List<CategoryOpt> list) {
        this.list = list;
    }

    public List<CategoryOpt> getList() {
        return list;
    }
}
