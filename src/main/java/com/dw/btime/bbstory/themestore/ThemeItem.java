/*
 * Wraps a TemplateInfo as a theme-store list entry, with download state and photo-count limits.
 * The constructor takes the minimum and maximum photo counts from the template, using 3 and 20
 * when they are absent. When the template has an id, it sets tid and the key inherited from
 * BaseItem. A non-empty thumbnail becomes the single FileItem in fileItemList.
 */
package com.dw.btime.bbstory.themestore;

import android.text.TextUtils;

import com.bravero.webser.bbstory.api.TemplateInfo;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;

public class ThemeItem extends BaseItem {
    public boolean isDownloading =false;
    public boolean isDownloaded=false;
    public int progress = 0;
    public TemplateInfo mTemplateInfo;
    /**
     * Stays -1 when the template or its id is null.
     */
    public long tid=-1;
    public int minPhotoCount;
    public int maxPhotoCount;


    public ThemeItem(TemplateInfo info, int dataType) {
        super(dataType);
        mTemplateInfo=info;
        if(mTemplateInfo!=null){
            minPhotoCount=mTemplateInfo.getMinFileCount()==null?3:mTemplateInfo.getMinFileCount();
            maxPhotoCount=mTemplateInfo.getMaxFileCount()==null?20:mTemplateInfo.getMaxFileCount();
        }

        String url = mTemplateInfo!=null?mTemplateInfo.getThumb():null;
        if(mTemplateInfo!=null&&mTemplateInfo.getTmpId()!=null){
            tid=mTemplateInfo.getTmpId();
            key=createKey(mTemplateInfo.getTmpId());
        }
        if(!TextUtils.isEmpty(url)){
            FileItem  item =new FileItem(dataType, 0, key);
            // A thumbnail containing "http" is treated as a URL; any other value is stored as
            // gsonData instead.
            if(url.contains("http")){
                item.url=url;
            }else{
                item.gsonData=url;
            }

            if(fileItemList==null){
                fileItemList=new ArrayList<>();
            }else{
                fileItemList.clear();
            }
            fileItemList.add(item);
        }

    }
}
