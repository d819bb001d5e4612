/*
 * Copies the home sleep card DTO's text fields, link, type and track info into a row and queues
 * its background image for loading.
 */
package com.dw.btime.hardware.model;

import android.text.TextUtils;

import com.dw.btime.dto.hardware.home.HDHomeSleepItem;
import com.dw.btime.view.BaseItem;
import com.dw.btime.view.BaseLogItem;

public class HdHomeSleepItem extends BaseLogItem {
    public String url;
    public String title;
    public String buttonTitle;
    public String turnOffDesc;
    public String turnOnDesc;
    public String beforeSleepTitle;
    /**
     * This is 0 when the DTO has no type, and it is separate from the view type passed to the
     * constructor.
     */
    public int type;

    public HdHomeSleepItem(int type, HDHomeSleepItem item) {
        super(type);
        update(item);
    }

    public void update(HDHomeSleepItem item) {
        // A null item leaves all fields unchanged.
        if (item == null)
            return;

        logTrackInfo = item.getLogTrackInfo();
        url = item.getUrl();
        title = item.getTitle();
        buttonTitle = item.getButtonTitle();
        turnOffDesc = item.getTurnOffDesc();
        turnOnDesc = item.getTurnOnDesc();
        type = (null == item.getType() ? 0 : item.getType());
        // Only a non-empty background is queued, with 1 passed to addFileItem. The background URL
        // itself is not stored in a field.
        if (!TextUtils.isEmpty(item.getBackground())) {
            BaseItem.addFileItem(item.getBackground(), this, 1);
        }
    }
}
