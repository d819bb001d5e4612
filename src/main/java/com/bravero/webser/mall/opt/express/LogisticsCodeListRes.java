/*
 * Response type that adds a list of LogisticsCode entries to the fields it inherits from
 * CommonRes; the list is null until setList is called.
 */
package com.bravero.webser.mall.opt.express;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class LogisticsCodeListRes extends CommonRes {

    private List<LogisticsCode> list;

    public List<LogisticsCode> getList() {
        return list;
    }

    public void setList(List<LogisticsCode> list) {
        this.list = list;
    }
}
