/*
 * Holds a row of recommended navigation entries and builds one FileItem for each entry that has an
 * icon, so those icons can be loaded.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.dw.btime.dto.library.LibRecommendItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class TreasuryNavItem extends BaseItem {
    public List<LibRecommendItem> items;

    public TreasuryNavItem(int itemType, List<LibRecommendItem> items) {
        super(itemType);
        this.items = items;
        if (items != null) {
            for (int i = 0; i < items.size(); i++) {
                LibRecommendItem item = items.get(i);
                String url = item.getIcon();
                if (!TextUtils.isEmpty(url)) {
                    // The FileItem index is the entry's position in items, not in fileItemList, so
                    // entries without icons leave gaps. For example, icons only at 0 and 2 give
                    // indices 0 and 2.
                    FileItem fileItem = new FileItem(itemType, i, key);
                    // An icon containing "http" is a direct URL; any other value is stored raw as
                    // gsonData.
                    if (url.contains("http")) {
                        fileItem.url = url;
                    } else {
                        fileItem.gsonData = url;
                    }
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<>();
                    }
                    fileItemList.add(fileItem);
                }
            }
        }
    }
}
