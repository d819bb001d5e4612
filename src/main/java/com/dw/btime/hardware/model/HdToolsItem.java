/*
 * Turns an HDTools DTO into a tool row. update copies title into name, url into qbb6Url and the
 * other text fields as they are, then appends an icon FileItem to the inherited fileItemList.
 */
package com.dw.btime.hardware.model;

import android.text.TextUtils;

import com.dw.btime.dto.hardware.audio.HDTools;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class HdToolsItem extends BaseItem{
    private String logTrackInfo;
    private String name;
    private String icon;
    private String qbb6Url;
    private String des;

    public HdToolsItem(int type, HDTools hdTools) {
        super(type);
        update(hdTools);
    }

    public void update(HDTools hdTools){
        // A null DTO returns before anything changes, so no FileItem is added.
        if(hdTools == null){
            return;
        }

        logTrackInfo = hdTools.getLogTrackInfo();
        name = hdTools.getTitle();
        icon = hdTools.getIcon();
        qbb6Url = hdTools.getUrl();
        des = hdTools.getDes();

        // The list is created if absent but never cleared, so each update call appends one more
        // entry.
        if(fileItemList == null){
            fileItemList = new ArrayList<>();
        }
        // Created with item type 0 rather than the row type, and added even when icon is empty, in
        // which case neither url nor gsonData is assigned here.
        FileItem fileItem = new FileItem(0, 0, 1, key);
        if(!TextUtils.isEmpty(icon)){
            // Only an icon beginning with "https" is assigned as url; any other non-empty value
            // goes to gsonData.
            if(icon.startsWith("https")){
                fileItem.url = icon;
            } else {
                fileItem.gsonData = icon;
            }
        }
        fileItemList.add(fileItem);

    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getQbb6Url() {
        return qbb6Url;
    }

    public void setQbb6Url(String qbb6Url) {
        this.qbb6Url = qbb6Url;
    }

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    public void setLogTrackInfo(String logTrackInfo) {
        this.logTrackInfo = logTrackInfo;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }
}
