/*
 * Holds one photo configuration option for the list. With null data only the view type is set, so
 * title and des stay null, type stays 0 and selected stays false. needTopLine and isLast are left
 * for the caller to set.
 */
package com.dw.btime.view;

import com.dw.btime.dto.commons.ClientPhotoConfigData;

public class PhotoConfigItem extends BaseItem{
    public String title;
    public String des;
    public int type;
    public boolean selected = false;
    public boolean needTopLine;
    public boolean isLast = false;
    public PhotoConfigItem( ClientPhotoConfigData data,boolean isSelect, int itemType){
        super(itemType);
        if(data != null){
            title = data.getTitle() == null ? "" : data.getTitle();
            des = data.getDes() == null ? "" : data.getDes();
            type = data.getType() == null ? -1 : data.getType();
            selected = isSelect;
        }
    }

}
