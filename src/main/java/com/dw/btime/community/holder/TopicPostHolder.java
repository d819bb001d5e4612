/*
 * Holder for a topic-post text row. setInfo writes the title at a size taken from a dimension
 * resource, and it copies the title and tracking data onto public fields for any code that holds
 * the holder.
 */
package com.dw.btime.community.holder;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dw.btime.R;
import com.dw.btime.community.item.TopicPostItem;
import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.view.MonitorTextView;
import com.dw.btime.view.recyclerview.BaseRecyclerHolder;

import java.util.List;

public class TopicPostHolder extends BaseRecyclerHolder {
    public List<AdTrackApi> trackApiList;
    public String logTrackInfo;
    public String title;

    public TopicPostHolder(View itemView) {
        super(itemView);
    }

    public void setInfo(TopicPostItem item){
        // An empty title, a null item or a non-text view skips binding entirely, so the public
        // fields keep their earlier values.
        if (itemView instanceof TextView
                && item != null
                && !TextUtils.isEmpty(item.title)){
            // The size is in pixels taken from resources and is passed along with the text.
            int topicTextSize = itemView.getResources().getDimensionPixelSize(R.dimen.community_topic_post_text_size);
            ((MonitorTextView)itemView).setBTText(item.title, topicTextSize);
            title = item.title;
            logTrackInfo = item.logTrackInfo;
            trackApiList = item.trackApiList;
        }

    }
}
