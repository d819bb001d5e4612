/*
 * Data holder for a topic-post row: its title plus the tracking list and log info that
 * TopicPostHolder copies when it binds.
 */
package com.dw.btime.community.item;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.view.BaseItem;

import java.util.List;

public class TopicPostItem extends BaseItem {

    public String title;
    public List<AdTrackApi> trackApiList;
    public String logTrackInfo;

    public TopicPostItem(int type) {
        super(type);
    }
}
