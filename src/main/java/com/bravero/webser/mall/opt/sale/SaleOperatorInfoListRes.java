/*
 * CommonRes response carrying a list of SaleOperatorInfo entries; the list is stored and returned
 * as the same reference.
 */
package com.bravero.webser.mall.opt.sale;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleOperatorInfoListRes extends CommonRes{

    private List<SaleOperatorInfo> list;

    public List<SaleOperatorInfo> getList() {
        return list;
    }

    public void setList(List<SaleOperatorInfo> list) {
        this.list = list;
    }
}
