/*
 * Base list item with a type, a string key and an optional list of file items.
 */
package com.dw.btime.module.baopai.base;

import com.dw.btime.module.qbb_fun.FileItem;

import java.util.ArrayList;
import java.util.List;

public class BaseItem {
    public String key;
    public int itemType;

    public List<FileItem> fileItemList;


    public BaseItem(int itemType){
        // The default key is the current nanoTime as text. updateKey can replace it later.
        this.key = String.valueOf(System.nanoTime());
        this.itemType = itemType;
    }

    public static String createKey(long id){
        // For example, id 12 gives "12_" followed by the current nanoTime value.
        return String.format("%s_%s", id, System.nanoTime());
    }

    public void updateKey(String key){
        this.key = key;
    }
    public List<FileItem> getFileItemList(){
        return fileItemList;
    }
    /**
     * Returns a new list, empty when fileItemList is null, so callers can change it without
     * touching the item's own list.
     */
    public List<FileItem> getAllFileList() {
        List<FileItem> allItemList = new ArrayList<>();
        if (fileItemList != null) {
            allItemList.addAll(fileItemList);
        }
        return allItemList;
    }
}
