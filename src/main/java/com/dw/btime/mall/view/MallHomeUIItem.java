/*
 * Adapts a server MallHomeItem into the fields MallHomeItemView binds, turning each list entry
 * that has a non-empty URL into a photo item, in list order. A URL containing "http" is kept as a
 * remote address; anything else is treated as JSON file data, stored raw in gsonData and parsed
 * into fileData when possible. The constructor and update build the list the same way, but update
 * empties and reuses the existing list.
 */
package com.dw.btime.mall.view;

import android.text.TextUtils;

import com.dw.btime.dto.file.FileData;
import com.bravero.webser.mall.api.MallHomeItem;
import com.bravero.webser.mall.api.MallHomeItemData;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.ActiListItem;
import com.dw.btime.view.Common;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

public class MallHomeUIItem extends Common.Item {
    public String homeId;
    public String name;
    public int homeType;
    public String data;
    public List<MallHomeItemData> itemList;
    public List<ActiListItem.ItemPhoto> photoList;

    /**
     * photoList stays null when the source list is missing or no entry has a URL, and homeType
     * stays 0 when the server type is null.
     */
    public MallHomeUIItem(MallHomeItem mallHomeItem, int pageId) {
        super(pageId);
        if (mallHomeItem != null) {
            homeId = mallHomeItem.getId();
            name = mallHomeItem.getName();
            if (mallHomeItem.getType() != null) {
                homeType = mallHomeItem.getType();
            }
            data = mallHomeItem.getData();
            itemList = mallHomeItem.getList();
            if (itemList != null && itemList.size() > 0) {
                Gson gson = GsonUtil.createGson();
                MallHomeItemData item;
                for (int i = 0; i < itemList.size(); i++) {
                    item = itemList.get(i);
                    // Entries without a URL are skipped, so photo indexes follow the kept entries
                    // rather than itemList positions.
                    if (item != null && !TextUtils.isEmpty(item.getUrl())) {
                        ActiListItem.ItemPhoto photo = new ActiListItem.ItemPhoto(0);
                        if (item.getUrl().contains("http")) {
                            photo.url = item.getUrl();
                        } else {
                            photo.gsonData = item.getUrl();
                            try {
                                // A parse failure is swallowed and leaves fileData null; the
                                // view's getPhotoSize tries again from gsonData.
                                photo.fileData = gson.fromJson(item.getUrl(), FileData.class);
                            } catch (Exception e) {
                            }
                        }
                        if (photoList == null) {
                            photoList = new ArrayList<>();
                        }
                        photoList.add(photo);
                    }
                }
            }
        }
    }

    /**
     * Unlike the constructor, a null type keeps the previous homeType. An existing photoList is
     * emptied rather than replaced, so it ends up empty, not null, when no entry qualifies.
     */
    public void update(MallHomeItem mallHomeItem) {
        if (mallHomeItem != null) {
            homeId = mallHomeItem.getId();
            name = mallHomeItem.getName();
            if (mallHomeItem.getType() != null) {
                homeType = mallHomeItem.getType();
            }
            data = mallHomeItem.getData();
            if (photoList != null) {
                photoList.clear();
            }
            itemList = mallHomeItem.getList();
            if (itemList != null && itemList.size() > 0) {
                Gson gson = GsonUtil.createGson();
                MallHomeItemData item;
                for (int i = 0; i < itemList.size(); i++) {
                    item = itemList.get(i);
                    if (item != null && !TextUtils.isEmpty(item.getUrl())) {
                        ActiListItem.ItemPhoto photo = new ActiListItem.ItemPhoto(0);
                        if (item.getUrl().contains("http")) {
                            photo.url = item.getUrl();
                        } else {
                            photo.gsonData = item.getUrl();
                            try {
                                photo.fileData = gson.fromJson(item.getUrl(), FileData.class);
                            } catch (Exception e) {
                            }
                        }
                        if (photoList == null) {
                            photoList = new ArrayList<>();
                        }
                        photoList.add(photo);
                    }
                }
            }
        }
    }

}
