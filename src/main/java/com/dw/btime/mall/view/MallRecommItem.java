/*
 * Holds one recommended mall product as a list item, copying its fields from a MallItemRecommend.
 * The constructor hands off to update, so binding an existing item to newer data follows the same
 * rules as building a new one.
 */
package com.dw.btime.mall.view;

import com.bravero.webser.mall.api.MallCustomText;
import com.dw.btime.dto.mall.MallItemRecommend;
import com.dw.btime.dto.mall.MallSeckillData;
import com.bravero.webser.mall.api.MallSpecTagList;
import com.bravero.webser.mall.api.MallTagList;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.Common;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class MallRecommItem extends Common.Item {
    public long num_iid;
    public String url;
    public String title;
    public String priceProTitle;
    public long price;
    public long price_pro;
    public int quantity;//库存
    public int saleVolume;//销量
    public int customType;
    public String customString;
    public int loadState = 0;
    public int custom;
    public MallSeckillData secData;
    public int saleState;
    public List<String> tags;
    public List<String> recommondTags;
    public String desc;
    public int rank;
    public MallSpecTagList specTagList;
    public MallTagList tagList;
    public String logTrackInfo;

    public int photoWidth;
    public int photoHeight;
    public String cachedFile;
    public int requestTag;

    public MallRecommItem(MallItemRecommend info, int type) {
        super(type);
        update(info);
    }

    public Object loadTag = null;

    /**
     * A null info changes nothing. A missing id or sale volume becomes 0, while a missing price or
     * promotional price becomes -1 so it can be told apart from a real price of 0. Quantity, sale
     * state, custom and rank keep their previous values when missing.
     */
    public void update(MallItemRecommend info) {
        if (info != null) {
            logTrackInfo = info.getLogTrackInfo();
            recommondTags = info.getRecommondTags();
            if (info.getNumIId() != null) {
                num_iid = info.getNumIId();
            } else {
                num_iid = 0;
            }
            title = info.getTitle();
            url = info.getUrl();
            priceProTitle = info.getPriceProTitle();
            if (info.getSaleVolume() != null) {
                saleVolume = info.getSaleVolume();
            } else {
                saleVolume = 0;
            }
            if (info.getPrice() != null) {
                price = info.getPrice();
            } else {
                price = -1;
            }
            if (info.getPricePro() != null) {
                price_pro = info.getPricePro();
            } else {
                price_pro = -1;
            }
            if (info.getQuantity() != null) {
                quantity = info.getQuantity();
            }
            // When there is no custom text, customType and customString keep their previous
            // values. A custom text with no type gives a customType of 0.
            MallCustomText customText = info.getCusText();
            if (customText != null) {
                Integer tmpType = customText.getType();
                customType = tmpType != null ? tmpType.intValue() : 0;
                customString = info.getCusText().getText();
            }
            // Tags arrive as a JSON array of strings. If parsing throws, the exception is dropped
            // and tags keeps its previous value.
            try {
                Gson gson = GsonUtil.createGson();
                Type type = new TypeToken<List<String>>() {}.getType();
                tags = gson.fromJson(info.getTags(), type);
            } catch (Exception e) {
                //ignore
            }
            specTagList = info.getSpecTagList();
            tagList = info.getTagList();
            secData = info.getSecData();
            if (info.getSaleState() != null) {
                saleState = info.getSaleState();
            }
            if (info.getCustom() != null) {
                custom = info.getCustom();
            }
            desc = info.getDesc();
            if (info.getRank() != null) {
                rank = info.getRank();
            }
        }
    }
}
