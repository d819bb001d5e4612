/*
 * Response for a goods listing. It holds SaleItem entries, MallItemRecommend recommendations, a
 * share URL and an inner URL, coupon data, and optional MallFamousBrand and MallSet references.
 * Each field is set on its own, and the class enforces no link between the brand, the set and the
 * items. Getters return the stored references, so changes made through them reach this object.
 */
package com.dw.btime.dto.mall.sale;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.mall.api.MallFamousBrand;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.bravero.webser.mall.api.MallSet;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 获得商品列表
 */
public class SaleItemsListRes extends CommonRes {
    /**
     * The server date is a mutable Date shared with any caller of getSysDate. Changing that
     * instance changes the date this response reports.
     */
    private Date                         sysDate;

    /**
     * Declared as ArrayList, so setItems and setRecommends take only ArrayList instances. Lists
     * built some other way must be copied into one first.
     */
    private ArrayList<SaleItem> items;
    
    private ArrayList<MallItemRecommend> recommends;

    private String                       shareUrl;

    private String                       innerUrl;
    
    /**
     * Declared as List, unlike the two fields above, so any List implementation can be stored
     * here.
     */
    private List<SaleCouponData>         couponDatas;

    /**
     * The brand and the set are separate fields. Either, both or neither may be null, and no check
     * ties them to the items.
     */
    private MallFamousBrand brand;

    private MallSet set;

    public Date getSysDate() {
        return sysDate;
    }

    public void setSysDate(Date sysDate) {
        this.sysDate = sysDate;
    }
    
    public ArrayList<SaleItem> getItems() {
        return items;
    }

    public void setItems(ArrayList<SaleItem> items) {
        this.items = items;
    }

    public ArrayList<MallItemRecommend> getRecommends() {
        return recommends;
    }

    public void setRecommends(ArrayList<MallItemRecommend> recommends) {
        this.recommends = recommends;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public String getInnerUrl() {
        return innerUrl;
    }

    public void setInnerUrl(String innerUrl) {
        this.innerUrl = innerUrl;
    }

    public List<SaleCouponData> getCouponDatas() {
        return couponDatas;
    }

    public void setCouponDatas(List<SaleCouponData> couponDatas) {
        this.couponDatas = couponDatas;
    }

    public MallFamousBrand getBrand() {
        return brand;
    }

    public void setBrand(MallFamousBrand brand) {
        this.brand = brand;
    }

    public MallSet getSet() {
        return set;
    }

    public void setSet(MallSet set) {
        this.set = set;
    }
}
