/*
 * Holds up to three theme album items for one row and reports their file items together as one
 * list.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class HdMoreTripleItem extends BaseItem {
    public HdThemeAlbumItem item1;
    public HdThemeAlbumItem item2;
    public HdThemeAlbumItem item3;

    public HdMoreTripleItem(int type) {
        super(type);
    }

    /**
     * Merges the file lists of item1, item2 and item3, in that order, into a new list and skips
     * any slot or list that is null. For example, if only item1 is set and it has two files, the
     * result has two entries. The result is never null.
     */
    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> allList = new ArrayList<FileItem>();
        if (null != item1 && null != item1.getAllFileList()) {
            allList.addAll(item1.getAllFileList());
        }
        if (null != item2 && null != item2.getAllFileList()) {
            allList.addAll(item2.getAllFileList());
        }
        if (null != item3 && null != item3.getAllFileList()) {
            allList.addAll(item3.getAllFileList());
        }
        return allList;
    }
}
