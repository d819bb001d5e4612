/*
 * Converts one MallItemData record into flat public fields for an add-on goods card. Boxed numbers
 * from the record become primitives, and a null value leaves 0. The raw nullable values are also
 * kept in a MallSkuDataItem. Item images become a list of FileItems, and the first image of type 0
 * also becomes the thumbnail. A null record leaves every field at its default, including a null
 * pictures list and a null thumbPic.
 */
package com.dw.btime.mall.addon;

import android.text.TextUtils;

import com.bravero.webser.mall.api.MallItemData;
import com.dw.btime.dto.mall.MallItemImg;
import com.dw.btime.dto.mall.MallItemMemberData;
import com.dw.btime.dto.mall.MallItemModel;
import com.bravero.webser.mall.api.MallTagList;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.List;

public class MallAddOnGoodItem{
    public String logtrackInfo;
    public FileItem thumbPic;
    public List<FileItem> pictures;
    public String title;

    public long numIId;
    public int quantity;
    public int saleVolume;

    public long pricePro;
    public String priceProTitle;

    public int rank;
    public long memberPrice;
    public String memberPriceTitle;

    public MallTagList specTag;
    public List<MallItemModel> itemModels;

    public MallSkuDataItem skuDataItem;
    public String shortDes;

    public MallAddOnGoodItem(MallItemData data){
        if(data != null){
            logtrackInfo = data.getLogTrackInfo();
            // Keeps the unconverted values, so missing and zero can still be told apart there.
            skuDataItem = new MallSkuDataItem(data);
            if(data.getNumIId() != null){
                numIId = data.getNumIId();
            }
            title = data.getTitle();
            shortDes = data.getDesc();
            if(data.getQuantity() != null){
                quantity = data.getQuantity();
            }
            if(data.getSaleVolume() != null){
                saleVolume = data.getSaleVolume();
            }

            if(data.getPricePro() != null){
                pricePro = data.getPricePro();
            }
            priceProTitle = data.getPriceProTitle();
            // Without member data, rank stays 0, and the holder then shows pricePro rather than
            // memberPrice.
            MallItemMemberData memberData = data.getItemMemberData();
            if(memberData != null){
                if(memberData.getRank() != null){
                    rank = memberData.getRank();
                }
                memberPriceTitle = memberData.getMemberPriceTitle();
                if(memberData.getMemberPrice() != null){
                    memberPrice = memberData.getMemberPrice();
                }
            }
            specTag = data.getTagList();
            itemModels = data.getModels();
            List<MallItemImg> imgList = data.getItemImgs();
            // Is an empty list, not null, when the record has no images.
            pictures = new ArrayList<>();
            if(imgList != null && !imgList.isEmpty()){
                for (int i = 0;i < imgList.size();i ++) {
                    MallItemImg img = imgList.get(i);
                    if (img == null) {
                        continue;
                    }
                    String imgUrl = img.getUrl();
                    if (TextUtils.isEmpty(imgUrl)) {
                        continue;
                    }
                    // i is the index in the source list, so skipped entries leave gaps. For images
                    // [null, a], a gets index 1.
                    FileItem fileItem = new FileItem(0, i,
                            String.valueOf(System.nanoTime()));
                    // A string containing "http" is stored as the URL. Anything else is stored in
                    // gsonData unchanged.
                    if (imgUrl.contains("http")) {
                        fileItem.url = imgUrl;
                    } else {
                        fileItem.gsonData = imgUrl;
                    }

                    // Only the first type-0 image becomes thumbPic, and it is a separate FileItem,
                    // so the display size set on it later does not change the pictures entry. If
                    // no image has type 0, thumbPic stays null.
                    if(img.getType() != null && img.getType() == 0 && thumbPic == null){
                        thumbPic = new FileItem(0, i,
                                String.valueOf(System.nanoTime()));
                        if (imgUrl.contains("http")) {
                            thumbPic.url = imgUrl;
                        } else {
                            thumbPic.gsonData = imgUrl;
                        }
                    }

                    pictures.add(fileItem);
                }
            }
        }
    }
}
