/*
 * Serializable holder for a category id and an on-sale URL, read and written through plain getters
 * and setters. Both fields start null.
 */
package com.bravero.webser.mall.api.seller;

import java.io.Serializable;

public class BrandCategoryInfo implements Serializable{
    Long cid;
    String onSaleUrl;

    public Long getCid() {
        return cid;
    }

    public void setCid(Long cid) {
        this.cid = cid;
    }

    public String getOnSaleUrl() {
        return onSaleUrl;
    }

    public void setOnSaleUrl(String onSaleUrl) {
        this.onSaleUrl = onSaleUrl;
    }
}
