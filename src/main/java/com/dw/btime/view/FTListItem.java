/*
 * List item model for one first-time entry, pairing an activity with timeline flags and a subType
 * that FTListItemView uses to choose what to show.
 */
package com.dw.btime.view;

import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FTListItem extends BaseItem {

    public ActiListItem activity;
    public Date edcTime;
    public boolean isFirst = false;
    public long ftId = -1;
    public int subType = 0;

    public FTListItem(int type) {
        super(type);
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> fileList = new ArrayList<>();
        if (activity != null
                && activity.fileItemList != null
                && !activity.fileItemList.isEmpty()) {
            FileItem fItem = activity.fileItemList.get(0);
            if (fItem != null)
                fileList.add(fItem);
        }
        return fileList;
    }
}
