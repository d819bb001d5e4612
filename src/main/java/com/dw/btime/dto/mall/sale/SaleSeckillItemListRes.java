/*
 * Response returning a list of SaleSeckillItem entries together with a listId. Both fields are
 * null until set.
 */
package com.dw.btime.dto.mall.sale;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleSeckillItemListRes extends CommonRes {

    /**
     * These fields have package access, so classes in this package can read and write them
     * directly without the accessors.
     */
    List<SaleSeckillItem> itemList;

    Long                  listId;

    public List<SaleSeckillItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<SaleSeckillItem> itemList) {
        this.itemList = itemList;
    }

    public Long getListId() {
        return listId;
    }

    public void setListId(Long listId) {
        this.listId = listId;
    }
}
