/*
 * Holds one home habit row: content and track info from the DTO, plus a link URL that comes from
 * the caller's default rather than the DTO.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.dto.hardware.home.HDHomeHabitItem;
import com.dw.btime.view.BaseLogItem;

public class HdHomeHabitItem extends BaseLogItem {
    public String content;
    public String url;
    public boolean bottom;

    public HdHomeHabitItem(int type, HDHomeHabitItem item, String defaultUrl) {
        super(type);
        updateFromItem(item, defaultUrl);
    }

    private void updateFromItem(HDHomeHabitItem item, String defaultUrl) {
        if (item != null) {
            content = item.getContent();
            logTrackInfo = item.getLogTrackInfo();
        }
        // This is set even when item is null, so the row can have a link with no content. The
        // bottom flag is never set here.
        url = defaultUrl;
    }
}
