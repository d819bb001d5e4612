/*
 * Slot model built from one FirstTimeData record. It copies the id, name, colors and tracking
 * string, and turns a non-empty small icon string into a FileItem appended to the inherited file
 * list. With null data every field keeps its default.
 */
package com.dw.btime.view;

import android.text.TextUtils;

import com.dw.btime.dto.activity.FirstTimeData;
import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;

public class FtListSubItem extends BaseItem {
    public long ftId;
    public String name;

    public String smallIconData;
    public String normalColor;
    public String focusColor;
    public boolean focused = false;
    public boolean custom = false;

    public String logTrackInfo;

    public FtListSubItem(int itemType, FirstTimeData data) {
        super(itemType);
        if (data != null) {
            logTrackInfo = data.getLogTrackInfo();
            // A missing id becomes -1, and that value also feeds the file item key.
            ftId = data.getFTid() == null ? -1 : data.getFTid();
            name = data.getName();
            smallIconData = data.getSmallIconData();
            normalColor = data.getNormalColor();
            focusColor = data.getFocusColor();

            if (fileItemList == null) {
                fileItemList = new ArrayList<>();
            }
            if (!TextUtils.isEmpty(smallIconData)) {
                FileItem fileItem = new FileItem(itemType, 0, 1, createKey(ftId));
                // Any string containing http is stored as a URL; anything else is stored as gson
                // data.
                if (smallIconData.contains("http")) {
                    fileItem.url = smallIconData;
                } else {
                    fileItem.gsonData = smallIconData;
                }

                fileItemList.add(fileItem);
            }
        }
    }
}
