/*
 * Turns a list of navigation DTOs into HdHomeNavSubItem rows, one per entry and in the same order,
 * each carrying a title, URL, icon and track info. Each sub-item registers its own non-empty icon
 * as a file item, so images are tracked per sub-item rather than on the container.
 */
package com.dw.btime.hardware.model;

import android.text.TextUtils;

import com.dw.btime.dto.hardware.home.HDHomeNavigationItem;
import com.dw.btime.util.CollectionUtils;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.BaseLogItem;

import java.util.ArrayList;
import java.util.List;

public class HdHomeNavDataItem extends BaseLogItem {
    public List<HdHomeNavSubItem> navigationItems;

    public HdHomeNavDataItem(int type, List<HDHomeNavigationItem> items) {
        super(type);
        updateNavigationItems(items);
    }

    private void updateNavigationItems(List<HDHomeNavigationItem> items) {
        // A null or empty list returns early and leaves navigationItems as it was, which is null
        // if it has never been filled.
        if (items == null || CollectionUtils.isNullOrEmpty(items)) {
            return;
        }

        if (null == navigationItems) {
            navigationItems = new ArrayList<>();
        } else {
            // The existing list is reused on a refill, so a reference taken earlier from
            // navigationItems sees the new entries.
            navigationItems.clear();
        }

        int size = items.size();
        for (int i = 0; i < size; i++) {
            // Each sub-item reuses the container's own itemType as its view type. A null entry
            // still produces a sub-item, with empty fields, because updateFromItem returns early
            // on null.
            HdHomeNavSubItem subItem = new HdHomeNavSubItem(itemType, items.get(i));
            navigationItems.add(subItem);
        }
    }


    public static class HdHomeNavSubItem extends BaseLogItem {

        public String title;
        public String url;
        public String icon;

        public HdHomeNavSubItem(int type, HDHomeNavigationItem dto) {
            super(type);
            updateFromItem(dto);
        }

        private void updateFromItem(HDHomeNavigationItem item) {
            if (item == null) {
                return;
            }

            logTrackInfo = item.getLogTrackInfo();
            title = item.getTitle();
            url = item.getUrl();
            icon = item.getIcon();
            if (!TextUtils.isEmpty(icon)) {
                BaseItem.addFileItem(icon, this, 1);
            }
        }
    }
}
