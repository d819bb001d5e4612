/*
 * Adapts one SaleLayoutItem into a list item that holds its id, data source, tracking info, link,
 * picture and extra info, plus at most one FileItem for loading the picture. The constructor
 * builds the key from the id and the file list from the picture. update refreshes the fields but
 * rebuilds the file list only when the picture string differs.
 */
package com.dw.btime.mall.view;

import android.text.TextUtils;

import com.dw.btime.dto.mall.sale.SaleExtraInfo;
import com.dw.btime.dto.mall.sale.SaleLayoutItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class SaleChildUIItem extends BaseItem {
    public int dataSrc;
    public String logTrackInfo;
    public long childId;
    public String url;
    public String picture;
    public SaleExtraInfo extraInfo;

    public SaleChildUIItem(int type, SaleLayoutItem saleLayoutItem) {
        super(type);
        if (saleLayoutItem != null) {
            this.logTrackInfo = saleLayoutItem.getLogTrackInfo();
            // A null id or data source leaves the field at 0, and createKey then receives that 0.
            if (saleLayoutItem.getId() != null) {
                this.childId = saleLayoutItem.getId();
            }
            if (saleLayoutItem.getDataSource() != null) {
                this.dataSrc = saleLayoutItem.getDataSource();
            }
            // Built after childId is assigned, so the key reflects the layout item's id.
            this.key = createKey(this.childId);
            this.url = saleLayoutItem.getUrl();
            this.picture = saleLayoutItem.getPicture();
            this.extraInfo = saleLayoutItem.getExtraInfo();

            if (!TextUtils.isEmpty(picture)) {
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                FileItem item = new FileItem(type, 0, key);
                // A picture containing "http" is used as a direct url; any other value is stored
                // in gsonData instead.
                if (picture.contains("http")) {
                    item.url = picture;
                } else {
                    item.gsonData = picture;
                }
                fileItemList.add(item);
            }
        }
    }

    /**
     * The key is not recomputed here, so it keeps the value built in the constructor.
     */
    public void update(SaleLayoutItem saleLayoutItem) {
        if (saleLayoutItem != null) {
            this.logTrackInfo = saleLayoutItem.getLogTrackInfo();
            if (saleLayoutItem.getId() != null) {
                this.childId = saleLayoutItem.getId();
            }
            if (saleLayoutItem.getDataSource() != null) {
                this.dataSrc = saleLayoutItem.getDataSource();
            }
            this.url = saleLayoutItem.getUrl();
            this.extraInfo = saleLayoutItem.getExtraInfo();
            // TextUtils.equals treats two nulls as equal, so an unchanged or still-missing picture
            // keeps the current file list.
            boolean pictureChanged = !TextUtils.equals(picture, saleLayoutItem.getPicture());
            if (pictureChanged) {
                picture = saleLayoutItem.getPicture();
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                } else {
                    // The list is cleared, not replaced, so a picture that changed to empty leaves
                    // an empty list rather than null.
                    fileItemList.clear();
                }
                if (!TextUtils.isEmpty(picture)) {
                    FileItem item = new FileItem(itemType, 0, key);
                    if (picture.contains("http")) {
                        item.url = picture;
                    } else {
                        item.gsonData = picture;
                    }
                    fileItemList.add(item);
                }
            }
        }
    }
}
