/*
 * Groups up to three relatives that fill one row of the import screen, keeping them in slot order
 * so each list index matches the row's view slots.
 */
package com.dw.btime.view;

import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.List;

/**
 * 导入信息界面，同步家人信息item
 *
 */
public class CopyRelativeThreeItem extends BaseItem {
    public CopyRelativeItem item1;
    public CopyRelativeItem item2;
    public CopyRelativeItem item3;
    public int threeId;

    public CopyRelativeThreeItem(int itemType) {
        super(itemType);
    }

    @Override
    public List<FileItem> getAllFileList() {
        // Both lists always hold exactly three entries, with null for an empty slot or a relative
        // without an avatar, so indexes never shift.
        List<FileItem> fileList = new ArrayList<>();
        fileList.add((item1 == null) ? null : item1.avatarItem);
        fileList.add((item2 == null) ? null : item2.avatarItem);
        fileList.add((item3 == null) ? null : item3.avatarItem);
        return fileList;
    }

    public List<CopyRelativeItem> getCopyRelativeList(){
        List<CopyRelativeItem> items = new ArrayList<>();
        items.add(item1);
        items.add(item2);
        items.add(item3);
        return items;
    }
}
