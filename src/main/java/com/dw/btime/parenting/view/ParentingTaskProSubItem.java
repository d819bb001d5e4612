package com.dw.btime.parenting.view;

import android.text.TextUtils;

import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

/**
 * One task row of a task card. participator and statusTitle are set by the list code; the icon
 * becomes the single FileItem of fileItemList.
 */
public class ParentingTaskProSubItem extends BaseItem {
    public long taskId;
    public long bid;
    public int completeStatus;
    public String logTrackInfo;
    public String title;
    public String url;
    public String icon;
    public Relative participator;
    public String statusTitle;
    public boolean isLast;

    public ParentingTaskProSubItem(int itemType, ParentingTaskProItem item) {
        super(itemType);
        update(item);
    }

    /** A null item keeps the current values; the image is rebuilt only when the icon changed. */
    public void update(ParentingTaskProItem item) {
        if (item == null) {
            return;
        }
        taskId = item.getTaskId() == null ? 0 : item.getTaskId();
        bid = item.getBid() == null ? 0 : item.getBid();
        completeStatus = item.getCompleteStatus() == null ? 0 : item.getCompleteStatus();
        logTrackInfo = item.getLogTrackInfo();
        title = item.getTitle();
        url = item.getUrl();
        String newIcon = item.getIcon();
        if (!TextUtils.equals(newIcon, icon) || fileItemList == null) {
            icon = newIcon;
            fileItemList = null;
            if (!TextUtils.isEmpty(icon)) {
                fileItemList = new ArrayList<>();
                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                if (icon.contains("http")) {
                    fileItem.url = icon;
                } else {
                    fileItem.gsonData = icon;
                }
                fileItemList.add(fileItem);
            }
        }
    }
}
