/*
 * Copies a brand DTO into flat public fields for a list item of the given type and prepares photo
 * descriptors for the brand avatar and the country picture. A null brand leaves every field at its
 * default.
 */
package com.dw.btime.mall.view;

import android.text.TextUtils;

import com.bravero.webser.mall.api.CountryItem;
import com.dw.btime.dto.mall.MallBrand;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;

/**
 * 商品详情品牌Item的数据模型类
 *
 */
public class MallDetailBrandItem extends Common.Item {
    /**
     * Stays 0 when the brand has no id; countryid behaves the same when the country has no id.
     */
    public int brandid;
    public String name;
    public String des;
    public String avatar;
    public String url;
    public String logTrackInfo;
    public ActiListItem.ItemPhoto avatarPhoto;
    public int countryid;
    public String countryName;
    public String countryPicture;
    public ActiListItem.ItemPhoto countryPhoto;

    public MallDetailBrandItem(MallBrand mallBrand, int itemType) {
        super(itemType);
        if (mallBrand != null) {
            logTrackInfo = mallBrand.getLogTrackInfo();
            if(mallBrand.getBrandid() != null)
                brandid = mallBrand.getBrandid();
            name = mallBrand.getName();
            des = mallBrand.getDes();
            avatar = mallBrand.getAvatar();
            url = mallBrand.getUrl();
            CountryItem item = mallBrand.getCountry();
            if(item != null){
                if(item.getId()!=null)
                    countryid = item.getId();
                countryName = item.getName();
                countryPicture = item.getPicture();
            }
            // A value containing "http" is taken as a direct image URL; anything else is treated
            // as serialized file data and parsed with FileDataUtils. An empty value leaves the
            // photo null.
            if (!TextUtils.isEmpty(avatar)) {
                avatarPhoto = new ActiListItem.ItemPhoto(0);
                if(avatar.contains("http"))
                    avatarPhoto.url = avatar;
                else{
                    avatarPhoto.gsonData = avatar;
                    avatarPhoto.fileData = FileDataUtils.createFileData(avatarPhoto.gsonData);
                }
            }
            // Same URL-or-file-data split for the country picture; countryPhoto stays null when no
            // picture is given, which hides the country icon in MallDetailBrandItemView.
            if (!TextUtils.isEmpty(countryPicture)) {
                countryPhoto = new ActiListItem.ItemPhoto(0);
                if(countryPicture.contains("http"))
                    countryPhoto.url = countryPicture;
                else{
                    countryPhoto.gsonData = countryPicture;
                    countryPhoto.fileData = FileDataUtils.createFileData(countryPhoto.gsonData);
                }
            }
        }
    }
}
