/*
 * Copies a home tool entry's title, description, URL and track info into a row and queues its icon
 * image.
 */
package com.dw.btime.hardware.model;

import android.text.TextUtils;

import com.dw.btime.dto.hardware.home.HDHomeToolsItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.BaseLogItem;

public class HdHomeToolsItem extends BaseLogItem {
    public String desc;
    public String title;
    public String url;

    public HdHomeToolsItem(int type, HDHomeToolsItem item) {
        super(type);
        update(item);
    }

    public void update(HDHomeToolsItem item) {
        if (item == null)
            return;

        // A null or empty icon is skipped, so no file item is added. The icon URL is not kept in a
        // field.
        if (!TextUtils.isEmpty(item.getIcon())) {
            BaseItem.addFileItem(item.getIcon(), this, 1);
        }
        logTrackInfo = item.getLogTrackInfo();
        title = item.getTitle();
        desc = item.getDesc();
        url = item.getUrl();
    }
}
