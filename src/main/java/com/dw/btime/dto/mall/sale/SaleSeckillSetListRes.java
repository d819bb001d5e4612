/*
 * Response holding only a list of SaleSeckillSet entries, exposed through one getter and one
 * setter. The field has package access.
 */
package com.dw.btime.dto.mall.sale;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleSeckillSetListRes extends CommonRes {

    List<SaleSeckillSet> setList;

    public List<SaleSeckillSet> getSetList() {
        return setList;
    }

    public void setSetList(List<SaleSeckillSet> setList) {
        this.setList = setList;
    }
}
