/*
 * Copies a brand record into a list item and turns its url into a photo. Numeric fields keep their
 * earlier values when the record's boxed getters return null. A url containing "http" is kept as a
 * direct image address. Any other non-empty url is treated as JSON and parsed into file data; a
 * parse error is ignored, so fileData stays null. The constructor and update run the same steps,
 * so update can refresh an existing item in place.
 */
package com.dw.btime.mall.view;

import android.text.TextUtils;

import com.dw.btime.dto.file.FileData;
import com.bravero.webser.mall.api.MallFamousBrand;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;

public class MallFamousBrandItem extends Common.Item {
    public int brandid;
    public String name;
    public String banner;
    public int status;
    public long fid;
    public int order;
    public String url;
    public ActiListItem.ItemPhoto photo;


    public MallFamousBrandItem(MallFamousBrand brand, int viewType) {
        super(viewType);
        // A null brand leaves every field at its default: zero numbers, null strings and no photo.
        if(brand != null) {
            if (brand.getBrandid() != null) {
                brandid = brand.getBrandid();
            }
            if (brand.getStatus() != null) {
                status = brand.getStatus();
            }
            if (brand.getFid() != null) {
                fid = brand.getFid();
            }
            if (brand.getOrder() != null) {
                order = brand.getOrder();
            }
            name = brand.getName();
            banner = brand.getBanner();
            url = brand.getUrl();
            // A null or empty url leaves photo as it was: null after the constructor, or the
            // previous photo after update. Each non-empty url builds a fresh photo, so a display
            // size set on an earlier photo is dropped.
            if(!TextUtils.isEmpty(url)){
                photo = new ActiListItem.ItemPhoto(0);
                // The match is a substring test, so "https" addresses also take this branch.
                if (url.contains("http")) {
                    photo.url = url;
                } else {
                    photo.gsonData = url;
                    try {
                        // Any exception is swallowed here; the photo then keeps gsonData while
                        // fileData stays null.
                        photo.fileData = GsonUtil.createGson().fromJson(photo.gsonData, FileData.class);
                    }catch (Exception e){
                    }
                }
            }
        }
    }

    public void update(MallFamousBrand brand) {
        if(brand != null) {
            if (brand.getBrandid() != null) {
                brandid = brand.getBrandid();
            }
            if (brand.getStatus() != null) {
                status = brand.getStatus();
            }
            if (brand.getFid() != null) {
                fid = brand.getFid();
            }
            if (brand.getOrder() != null) {
                order = brand.getOrder();
            }
            // Unlike the numeric fields, name, banner and url are overwritten even when the record
            // returns null.
            name = brand.getName();
            banner = brand.getBanner();
            url = brand.getUrl();
            if(!TextUtils.isEmpty(url)){
                photo = new ActiListItem.ItemPhoto(0);
                if (url.contains("http")) {
                    photo.url = url;
                } else {
                    photo.gsonData = url;
                    try {
                        photo.fileData = GsonUtil.createGson().fromJson(photo.gsonData, FileData.class);
                    }catch (Exception e){
                    }
                }
            }
        }
    }
}
