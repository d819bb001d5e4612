/*
 * Builds one selling-point entry from ItemSellPointData. The id and order default to 0, and the
 * JSON string pointData is parsed into SellPointData for the image and two descriptions. A
 * non-empty image is wrapped in an ActiListItem.ItemPhoto with the entry's id.
 */
package com.dw.btime.mall.view;

import android.text.TextUtils;

import com.dw.btime.dto.mall.ItemSellPointData;
import com.dw.btime.dto.mall.SellPointData;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;

public class MallDetailSellPointItem extends Common.Item {

    public long sid;
    public int order;
    public String img;
    public String desc1;
    public String desc2;

    public ActiListItem.ItemPhoto avatarPhoto;

    /**
     * Leaves every field at its default and avatarPhoto null.
     */
    public MallDetailSellPointItem(int itemType) {
        super(itemType);
    }

    public MallDetailSellPointItem(int itemType, ItemSellPointData data) {
        super(itemType);
        if(data != null){
            sid = data.getId() == null ? 0 : data.getId();
            order = data.getOrder() == null ? 0 : data.getOrder();
            // A null pointData leaves img, desc1 and desc2 null and creates no photo.
            String s = data.getPointData();
            if(s != null){
                try{
                    SellPointData sellPointData = GsonUtil.createGson().fromJson(s, SellPointData.class);
                    if(sellPointData != null){
                        // Missing JSON fields become "" rather than null.
                        img = sellPointData.getImg() == null ? "" : sellPointData.getImg();
                        desc1 = sellPointData.getDesc1() == null ? "" : sellPointData.getDesc1();
                        desc2 = sellPointData.getDesc2() == null ? "" : sellPointData.getDesc2();
                    }

                    if(!TextUtils.isEmpty(img)){
                        avatarPhoto = new ActiListItem.ItemPhoto(itemType);
                        // A value containing "http" is used directly as url. Otherwise it is kept
                        // as gsonData and turned into fileData by FileDataUtils.
                        if (img.contains("http")) {
                            avatarPhoto.url = img;
                        } else {
                            avatarPhoto.gsonData = img;
                            avatarPhoto.fileData = FileDataUtils.createFileData(img);
                        }
                        avatarPhoto.id = sid;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }
    }
}
