/*
 * List item built from a SaleCartBarTip. It keeps the tip itself and copies its fields into public
 * fields. Null boxed ids become 0, and a null tip leaves every copied field at its default.
 */
package com.dw.btime.mall.addon;

import com.dw.btime.dto.mall.sale.SaleCartBarTip;
import com.dw.btime.view.Common;

public class MallAddOnTipItem extends Common.Item {
    public long id;
    public long sid;
    public String des;
    public String title;
    public String subTitle;
    public String data;
    public SaleCartBarTip mSaleCartBarTip;
    public MallAddOnTipItem(int itemType, SaleCartBarTip saleCartBarTip) {
        super(itemType);
        mSaleCartBarTip = saleCartBarTip;
        if(mSaleCartBarTip != null){
            if(mSaleCartBarTip.getId() != null){
                id = mSaleCartBarTip.getId();
            }
            if(mSaleCartBarTip.getSid() != null){
                sid = mSaleCartBarTip.getSid();
            }
            des = mSaleCartBarTip.getDes();
            title = mSaleCartBarTip.getTitle();
            subTitle = mSaleCartBarTip.getSubTitle();
            data = mSaleCartBarTip.getData();
        }
    }
}
