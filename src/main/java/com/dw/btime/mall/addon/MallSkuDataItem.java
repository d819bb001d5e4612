/*
 * Holds the purchase-related values of a MallItemData: prices, stock, limits, sale state, images,
 * models, properties and member data. Unlike MallAddOnGoodItem, it keeps them as nullable boxed
 * values and references, so a caller can tell a missing value from zero. The values are set once
 * in the constructor and exposed through read-only getters.
 */
package com.dw.btime.mall.addon;

import android.support.annotation.Nullable;

import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemMemberData;
import com.dw.btime.dto.mall.MallItemModel;
import com.bravero.webser.mall.api.MallItemPropData;

import java.util.List;

public class MallSkuDataItem {
    private List<MallItemImg> itemImgs;
    private Long pricePro;
    private Long price;
    private List<MallItemPropData> props;
    private String title;
    private MallItemMemberData itemMemberData;
    private Integer quantity;
    private Integer limitCount;
    private Integer showCount;
    private List<MallItemModel> models;
    private Integer saleState;

    /**
     * A null itemData leaves every field null. Otherwise each field is copied straight from its
     * getter without conversion.
     */
    public MallSkuDataItem(MallItemData itemData){
        if(itemData != null){
            title = itemData.getTitle();
            pricePro = itemData.getPricePro();
            price = itemData.getPrice();
            quantity = itemData.getQuantity();
            limitCount = itemData.getLimitCount();
            showCount = itemData.getShowCount();
            saleState = itemData.getSaleState();
            itemImgs = itemData.getItemImgs();
            models = itemData.getModels();
            props = itemData.getProps();
            itemMemberData = itemData.getItemMemberData();
        }
    }

    /**
     * Every getter may return null, either because the source field was absent or because the
     * object was built from null data.
     */
    @Nullable
    public List<MallItemImg> getItemImgs() {
        return itemImgs;
    }

    @Nullable
    public Long getPricePro() {
        return pricePro;
    }

    @Nullable
    public Long getPrice() {
        return price;
    }

    @Nullable
    public List<MallItemPropData> getProps() {
        return props;
    }

    @Nullable
    public Integer getQuantity() {
        return quantity;
    }

    @Nullable
    public Integer getLimitCount() {
        return limitCount;
    }

    @Nullable
    public List<MallItemModel> getModels() {
        return models;
    }

    @Nullable
    public Integer getShowCount() {
        return showCount;
    }

    @Nullable
    public String getTitle() {
        return title;
    }

    @Nullable
    public MallItemMemberData getItemMemberData() {
        return itemMemberData;
    }
}
