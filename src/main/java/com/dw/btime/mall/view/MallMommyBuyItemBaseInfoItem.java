/*
 * Holds the base information of a sale item for a typed list row, including titles, tag lists,
 * prices, properties, models, shipping and buyer-trail data, cart tip cells, quantity and
 * flash-sale timing. Callers fill the public fields directly, and reset clears most of them to
 * null or zero so an instance can be reused for another item.
 */
package com.dw.btime.mall.view;

import com.bravero.webser.mall.api.MallItemBuyerTrail;
import com.dw.btime.dto.mall.MallItemModel;
import com.bravero.webser.mall.api.MallItemPropData;
import com.dw.btime.dto.mall.MallTag;
import com.dw.btime.dto.mall.SaleCartTipCell;
import com.bravero.webser.mall.api.sale.SaleShipInfo;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;

import java.util.Date;
import java.util.List;

public class MallMommyBuyItemBaseInfoItem extends Common.Item {

    public MallMommyBuyItemBaseInfoItem(int type) {
        super(type);
    }

    public List<MallTag> detailTagList;
    public List<MallTag> subTitleTagList;
    public ActiListItem.ItemPhoto countryPhoto;
    public String title;
    public String desc;
    public String remark;
    /**
     * Prices are boxed so null can mean no price, unlike postfee and saleInfoId, which reset to 0.
     */
    public Long oriPrice;
    public Long proPrice;
    public Long memberPrice;
    public String memberTitle;
    public List<MallItemPropData> props;
    public List<MallItemModel> models;
    public long postfee;
    public long saleInfoId;
    public SaleShipInfo saleShipInfo;
    public MallItemBuyerTrail trail;
    public String logTrackInfo;
    public String tagTitle;
    public String rebateTitle;
    public String activityInfoTitle;

    public List<SaleCartTipCell> cells;

    public String quantityTip;
    public int quantity;

    //秒杀相关
    public Date seckillStart; //秒杀开始时间
    public Date seckillEnd; //秒杀结束时间
    public int secQuantity;
    public String secsaleInfo;

    /**
     * Clears the fields listed here to null or zero before the item is refilled; fields not listed
     * keep their previous values.
     */
    public void reset() {
        detailTagList = null;
        subTitleTagList = null;
        title = null;
        desc = null;
        remark = null;
        oriPrice = null;
        proPrice = null;
        memberPrice = null;
        memberTitle = null;
        props = null;
        models = null;
        postfee = 0;
        saleInfoId = 0;
        saleShipInfo = null;
        countryPhoto = null;
        trail = null;
        quantityTip = null;
        quantity = 0;
        seckillStart = null;
        seckillEnd = null;
        secQuantity = 0;
        secsaleInfo = null;
        logTrackInfo = null;
        tagTitle = null;
        rebateTitle = null;
    }
}
