/*
 * Pairs two album items in one list row. getAllFileList returns item1's files followed by item2's
 * in a new list and skips a missing item or list, so it is empty rather than null when neither
 * item has files.
 */
package com.dw.btime.treasury.view;

import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class TreasuryAlbumDoubleItem extends BaseItem {
    public TreasuryAlbumItem item1;
    public TreasuryAlbumItem item2;

    public TreasuryAlbumDoubleItem(int key) {
        super(key);
    }

    @Override
    public List<FileItem> getAllFileList() {
        List<FileItem> allFileList = new ArrayList<>();
        if (item1 != null && item1.getAllFileList() != null) {
            allFileList.addAll(item1.getAllFileList());
        }
        if (item2 != null && item2.getAllFileList() != null) {
            allFileList.addAll(item2.getAllFileList());
        }
        return allFileList;
    }
}
