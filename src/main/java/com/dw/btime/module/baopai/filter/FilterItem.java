/*
 * Turns one AuthoringFilter into a row of the filter bar. It copies the filter's ids, title,
 * property file and tracking info, and builds a thumbnail item when the filter has one. Missing
 * ids become -1, and a null filter leaves every field at its default.
 */
package com.dw.btime.module.baopai.filter;

import android.text.TextUtils;

import com.dw.btime.dto.authoring.api.AuthoringFilter;
import com.dw.btime.module.baopai.base.BaseItem;
import com.dw.btime.module.qbb_fun.FileItem;

/** One row of the filter bar; a null filter is the "original picture" row (ids -1). */
public class FilterItem extends BaseItem {
    public AuthoringFilter filter;
    public long ftId = -1;
    public long ftAid = -1;
    public String title;
    public String propertyFile;
    public String dataSource;
    public String logTrackInfo;
    public FileItem thumbItem;
    public boolean isChecked;

    public FilterItem(int itemType, AuthoringFilter filter) {
        super(itemType);
        this.filter = filter;
        if (filter != null) {
            // Ids that the server left null become -1, which is the same value as the
            // original-picture row.
            ftId = filter.getFtId() == null ? -1 : filter.getFtId();
            ftAid = filter.getFilterAlgId() == null ? -1 : filter.getFilterAlgId();
            title = filter.getTitle();
            propertyFile = filter.getPropertyFile();
            logTrackInfo = filter.getLogTrackInfo();
            String thumbnail = filter.getThumbnail();
            if (!TextUtils.isEmpty(thumbnail)) {
                // The thumbnail item is keyed by the filter id as text, so each filter's thumbnail
                // is distinct.
                thumbItem = new FileItem(itemType, 0, String.valueOf(ftId));
                thumbItem.fitType = 1;
                // Any value that contains "http" is treated as a URL. Anything else is kept as
                // serialized file data.
                if (thumbnail.contains("http")) {
                    thumbItem.url = thumbnail;
                } else {
                    thumbItem.gsonData = thumbnail;
                }
            }
        }
    }
}
