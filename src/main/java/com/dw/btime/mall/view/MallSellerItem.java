/*
 * Row model for a seller in a cart-style list, copying seller fields and keeping the bar tip.
 * Construction starts the row as selected and not edit-selected, and update keeps those flags, so
 * user selection survives refreshes. In both, the tip is stored even when the seller is null, and
 * null numeric fields keep their previous or zero values.
 */
package com.dw.btime.mall.view;

import com.dw.btime.dto.mall.MallSeller;
import com.dw.btime.dto.mall.sale.SaleCartBarTip;
import com.dw.btime.view.Common;

public class MallSellerItem extends Common.Item {
  
    public long sid;
    public String nick;
    public String email;
    public String phone;
    public int score;
    public int freeDelivery;
    public String creditTitle;
    public String creditInfo;
    public SaleCartBarTip mSaleCardBarTip;
    public boolean isSelected = false;
    public boolean isEditSelected =false;
    public int count;

    public MallSellerItem(MallSeller seller, SaleCartBarTip saleCartBarTip, int viewType) {
        super(viewType);
        mSaleCardBarTip=saleCartBarTip;
        isSelected = true;
        isEditSelected=false;
        if (seller == null)
            return;

        if (seller.getSid() != null)
            sid = seller.getSid();
        nick = seller.getNick();
        email = seller.getEmail();
        phone = seller.getPhone();
        if (seller.getScore() != null)
            score = seller.getScore();
        if (seller.getFreeDelivery() != null)
            freeDelivery = seller.getFreeDelivery();
        creditTitle = seller.getCreditTitle();
        creditInfo = seller.getCreditInfo();
    }

    /**
     * Replaces the tip before the null check, so a null seller still clears or updates the tip
     * while leaving the other fields unchanged.
     */
    public void update(MallSeller seller, SaleCartBarTip saleCartBarTip) {

        mSaleCardBarTip=saleCartBarTip;
        if (seller == null)
            return;

        if (seller.getSid() != null)
            sid = seller.getSid();
        nick = seller.getNick();
        email = seller.getEmail();
        phone = seller.getPhone();
        if (seller.getScore() != null)
            score = seller.getScore();
        if (seller.getFreeDelivery() != null)
            freeDelivery = seller.getFreeDelivery();
        creditTitle = seller.getCreditTitle();
        creditInfo = seller.getCreditInfo();
    }
}
