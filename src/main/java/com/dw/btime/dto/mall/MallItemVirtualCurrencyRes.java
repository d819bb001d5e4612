/*
 * Wraps a list of MallItemVirtualCurrency in the CommonRes envelope. The list is stored and
 * returned by reference and stays null until it is set.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class MallItemVirtualCurrencyRes extends CommonRes {
    private List<MallItemVirtualCurrency> list;

    public List<MallItemVirtualCurrency> getList() {
        return list;
    }

    public void setList(List<MallItemVirtualCurrency> list) {
        this.list = list;
    }
}
