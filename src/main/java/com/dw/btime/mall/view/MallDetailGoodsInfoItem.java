/*
 * Flattens an item DTO into the title, descriptions, prices, member data and flash-sale price that
 * a product detail row shows. Missing strings become empty and missing prices become -1, so a view
 * can test for -1 rather than null.
 */
package com.dw.btime.mall.view;

import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallItemMemberData;
import com.dw.btime.mall.MallUtils;
import com.dw.btime.view.Common;

/**
 * 商品详情Item的数据模型类
 *
 */
public class MallDetailGoodsInfoItem extends Common.Item {

    public String title;
    public String des;
    public String sideDes;
    public int rank;
    public long memberPrice;
    public String memberPriceTitle;
    public String youpinPriceTitle;
    public long pricePro;//优品服价
    public long price;//价格
    public String logTraskInfo;
    /**
     * -1 means no flash-sale price; it stays -1 when the single-argument constructor is used or
     * the data is null.
     */
    public long salePrice = -1;
    public boolean isSecKilling;//是否是限时抢购

    public MallDetailGoodsInfoItem(int itemType) {
        super(itemType);
    }

    public MallDetailGoodsInfoItem(int itemType, MallItemData mallItemData) {
        super(itemType);
        if (mallItemData != null) {
            logTraskInfo = mallItemData.getLogTrackInfo();
            title = mallItemData.getTitle() == null ? "" : mallItemData.getTitle();
            des = mallItemData.getDesc() == null ? "" : mallItemData.getDesc();
            sideDes = mallItemData.getTitleSideDes() == null ? "" : mallItemData.getTitleSideDes();
            youpinPriceTitle = mallItemData.getPriceProTitle() == null ? "" : mallItemData.getPriceProTitle();
            pricePro = mallItemData.getPricePro() == null ? -1 : mallItemData.getPricePro();
            price = mallItemData.getPrice() == null ? -1 : mallItemData.getPrice();
            if (mallItemData.getItemMemberData() != null) {
                MallItemMemberData itemMemberData = mallItemData.getItemMemberData();
                // rank is -1 when member data is absent but 0 when member data exists without a
                // rank; in the absent case memberPrice stays 0 and memberPriceTitle stays null.
                rank = itemMemberData.getRank() == null ? 0 : itemMemberData.getRank();
                memberPriceTitle = itemMemberData.getMemberPriceTitle() == null ? "" : itemMemberData.getMemberPriceTitle();
                memberPrice = itemMemberData.getMemberPrice() == null ? -1 : itemMemberData.getMemberPrice();
            } else {
                rank = -1;
            }

            isSecKilling = MallUtils.isSecKilling(mallItemData);
            // salePrice takes the sec-kill price only when MallUtils reports an active flash sale
            // and that price exists; otherwise it is set back to -1.
            if (isSecKilling && mallItemData.getSecData() != null
                    && mallItemData.getSecData().getSecKillPrice() != null) {

                salePrice = mallItemData.getSecData().getSecKillPrice();
            } else {
                salePrice = -1;
            }
        }
    }
}
