/*
 * Keeps the track info and URL of a "view more" entry; url stays null when the source is null or
 * its URL is empty.
 */
package com.dw.btime.community.posttag.items;

import android.text.TextUtils;

import com.dw.btime.dto.community.PostTagDetailSimple;
import com.dw.btime.view.BaseItem;

public class TopicRelatedViewMoreItem extends BaseItem {
    public String url;
    public String logTrackInfo;

    public TopicRelatedViewMoreItem(int type, PostTagDetailSimple simple) {
        super(type);
        if(simple != null){
            logTrackInfo = simple.getLogTrackInfo();
            if(!TextUtils.isEmpty(simple.getUrl()))
                url = simple.getUrl();
        }
    }
}
