/*
 * Response extending CommonRes that carries one seller's data from the opt package, null until
 * setSeller is called.
 */
package com.bravero.webser.mall.api;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.mall.opt.MallSellerData;

/**
 * 商家相关返回信息。
 * 
 */
public class MallSellerRes extends CommonRes {
    
    private MallSellerData seller;
    
    public void setSeller(MallSellerData seller) {
        this.seller = seller;
    }
    
    public MallSellerData getSeller() {
        return seller;
    }
}
