/*
 * CommonRes response with two titled lists of SaleScheduleItem, one named for items on sale and
 * one for items for sale. Each title is independent of its list, so a caller has to fill all four
 * fields.
 */
package com.bravero.webser.mall.opt.sale;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class SaleRemindListRes extends CommonRes {
    /**
     * These fields are package-private, so classes in this package can read or set them directly
     * without the accessors.
     */
    String onSaleTitle;
    List<SaleScheduleItem> onSaleList;
    String forSaleTitle;
    List<SaleScheduleItem> forSaleList;

    public String getOnSaleTitle() {
        return onSaleTitle;
    }

    public void setOnSaleTitle(String onSaleTitle) {
        this.onSaleTitle = onSaleTitle;
    }

    public List<SaleScheduleItem> getOnSaleList() {
        return onSaleList;
    }

    public void setOnSaleList(List<SaleScheduleItem> onSaleList) {
        this.onSaleList = onSaleList;
    }

    public String getForSaleTitle() {
        return forSaleTitle;
    }

    public void setForSaleTitle(String forSaleTitle) {
        this.forSaleTitle = forSaleTitle;
    }

    public List<SaleScheduleItem> getForSaleList() {
        return forSaleList;
    }

    public void setForSaleList(List<SaleScheduleItem> forSaleList) {
        this.forSaleList = forSaleList;
    }
}
