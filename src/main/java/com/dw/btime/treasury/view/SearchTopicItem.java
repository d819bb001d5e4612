/*
 * Builds one search-result list item for forum topics from a page of SearchItem results. It
 * records the raw count, sets hasMore, and parses each item's JSON data into a Topic, keeping at
 * most the first four that parse. The type argument goes straight to Common.Item.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.bravero.webser.commons.api.SearchItem;
import com.bravero.webser.forum.api.Topic;
import com.dw.btime.util.GsonUtil;
import com.dw.btime.view.Common;

import java.util.List;

public class SearchTopicItem extends Common.Item {

    /**
     * A null list leaves count 0, hasMore false and all topics null. hasMore is true when the list
     * has more entries than pageSize, for example 4 items with pageSize 3.
     */
    public SearchTopicItem(List<SearchItem> list, int pageSize, int type) {
        super(type);
        if (list != null) {
            count = list.size();
            hasMore = list.size() > pageSize;
            Topic topic;
            for (int i = 0; i < list.size(); i++) {
                SearchItem item = list.get(i);
                if (item != null && !TextUtils.isEmpty(item.getData())) {
                    topic = null;
                    // A parse failure is ignored and leaves topic null, so that entry takes no
                    // slot.
                    try {
                        topic = GsonUtil.createGson().fromJson(item.getData(), Topic.class);
                    } catch (Exception e) {
                    }
                    if (topic != null) {
                        // Slots fill in order from topic1 to topic4; once all four are set, the
                        // next parsed topic ends the loop.
                        if (topic1 == null) {
                            topic1 = topic;
                        } else if (topic1 != null && topic2 == null) {
                            topic2 = topic;
                        } else if (topic1 != null && topic2 != null && topic3 == null) {
                            topic3 = topic;
                        } else if (topic1 != null && topic2 != null && topic3 != null && topic4 == null) {
                            topic4 = topic;
                        } else if (topic1 != null && topic2 != null && topic3 != null && topic4 != null) {
                            break;
                        }
                    }
                }
            }
        }
    }

    public int count;
    /**
     * Never set in this constructor, so it stays false unless another caller assigns it.
     */
    public boolean top;
    public boolean hasMore;
    public Topic topic1;
    public Topic topic2;
    public Topic topic3;
    public Topic topic4;

}
