/*
 * Response for one directory's detail. It holds the MallDirectory, a server date, the directory's
 * SaleItem list, coupon header texts with their coupon data, SaleSet tags and a share URL. Setters
 * fill the fields in any order and no value is checked. Every getter returns the stored reference,
 * not a copy.
 */
package com.dw.btime.dto.mall.sale;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.mall.api.MallDirectory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class SaleDirectoryDetailRes extends CommonRes {

    private MallDirectory           directory;
    
    /**
     * Date is mutable, and the getter hands out this same instance, so changing the returned
     * object changes this response.
     */
    private Date                    sysDate;

    /**
     * The field is declared as ArrayList rather than List, so setItems accepts only an ArrayList.
     * A list built some other way must first be copied into one.
     */
    private ArrayList<SaleItem> items;

    /**
     * The explicit null is the same as the default for a field. Both coupon texts stay null until
     * they are set.
     */
    private String                  couponTitle       = null;
    
    private String                  couponSubTitle     = null;

    /**
     * Coupon data is kept apart from the two coupon texts above; nothing here keeps them
     * consistent with each other.
     */
    private List<SaleCouponData>    couponDatas;

    private List<SaleSet> tags;

    private String                  shareUrl;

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

    public List<SaleSet> getTags() {
        return tags;
    }

    public void setTags(List<SaleSet> tags) {
        this.tags = tags;
    }

    public String getCouponTitle() {
        return couponTitle;
    }

    public void setCouponTitle(String couponTitle) {
        this.couponTitle = couponTitle;
    }

    public List<SaleCouponData> getCouponDatas() {
        return couponDatas;
    }

    public void setCouponDatas(List<SaleCouponData> couponDatas) {
        this.couponDatas = couponDatas;
    }

    public String getCouponSubTitle() {
        return couponSubTitle;
    }

    public void setCouponSubTitle(String couponSubTitle) {
        this.couponSubTitle = couponSubTitle;
    }

    public String getShareUrl() {
        return shareUrl;
    }

    public void setShareUrl(String shareUrl) {
        this.shareUrl = shareUrl;
    }

    public MallDirectory getDirectory() {
        return directory;
    }

    public void setDirectory(MallDirectory directory) {
        this.directory = directory;
    }
}
