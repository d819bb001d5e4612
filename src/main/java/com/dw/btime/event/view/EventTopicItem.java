/*
 * Holds the fields of an EventTopic as a list item. Boxed numbers are unboxed to primitives, so a
 * null from the source leaves the default of 0 or false. The constructor derives key from tid and,
 * when the topic has a banner, adds one FileItem for it to fileItemList so the banner can be
 * loaded as an image. update copies a fresh EventTopic onto an existing item: it refreshes the
 * fields but rebuilds the banner file item only when the banner string changes, and it keeps the
 * key made at construction. Neither the constructor nor update sets topicIconItem or isLast.
 */
package com.dw.btime.event.view;

import android.text.TextUtils;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.event.EventLocation;
import com.dw.btime.dto.event.EventOrganizer;
import com.bravero.webser.event.api.EventTopic;
import com.dw.btime.dto.event.EventTopicTag;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class EventTopicItem extends BaseItem {
    public String logTrackInfo;
    public List<AdTrackApi> trackApiList;
    public String h5Suffix;
    public long tid;
    public int status;
    public Date startTime;
    public Date endTime;
    public String title;
    public String des;
    public String picture;
    public String detailUrl;
    public String secret;
    public String timeDes;
    public String banner;
    public int topicType;
    public List<EventTopicTag> topicTags;
    public EventLocation location;
    public EventOrganizer orgData;
    public int action;
    public int hot;
    public int postNum;
    public boolean hasJoined;
    public String actionUrl;
    public FileItem topicIconItem;
    public boolean isLast;

    public EventTopicItem(EventTopic eventTopic, int viewType) {
        super(viewType);
        if (eventTopic != null) {
            logTrackInfo = eventTopic.getLogTrackInfo();
            trackApiList = eventTopic.getTrackApiList();
            h5Suffix = eventTopic.getH5Suffix();
            if (eventTopic.getTid() != null) {
                tid = eventTopic.getTid();
            }
            // key is built after tid is read, so a null tid gives the key for 0. The banner
            // FileItem below is tagged with this key.
            key = createKey(tid);
            if (eventTopic.getStatus() != null) {
                status = eventTopic.getStatus();
            }

            startTime = eventTopic.getStartTime();
            endTime = eventTopic.getEndTime();

            title = eventTopic.getTitle();
            des = eventTopic.getDes();
            picture = eventTopic.getPicture();
            detailUrl = eventTopic.getDetailUrl();
            secret = eventTopic.getSecret();
            timeDes = eventTopic.getTimeDes();
            banner = eventTopic.getBanner();
            // A banner containing "http" is treated as a direct URL, and the item takes tid as its
            // id. Any other non-empty banner is kept as gsonData.
            if (!TextUtils.isEmpty(eventTopic.getBanner())) {
                // The list is created only when needed, and the banner item is appended to
                // whatever the list already holds.
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                }
                FileItem fileItem = new FileItem(itemType, 0, 2, key);
                if (eventTopic.getBanner().contains("http")) {
                    fileItem.id = tid;
                    fileItem.url = eventTopic.getBanner();
                } else {
                    fileItem.gsonData = eventTopic.getBanner();
                }
                fileItemList.add(fileItem);
            }
            if (eventTopic.getType() != null) {
                topicType = eventTopic.getType();
            }
            if (eventTopic.getAction() != null) {
                action = eventTopic.getAction();
            }
            if (eventTopic.getHot() != null) {
                hot = eventTopic.getHot();
            }
            if (eventTopic.getPostNum() != null) {
                postNum = eventTopic.getPostNum();
            }
            if (eventTopic.getHasJoin() != null) {
                hasJoined = eventTopic.getHasJoin();
            }
            actionUrl = eventTopic.getActionUrl();
            topicTags = eventTopic.getTags();
            location = eventTopic.getLocation();
            orgData = eventTopic.getOrganizer();
        }

    }

    /**
     * A null topic changes nothing. For the boxed numbers, a null getter result keeps the previous
     * value, but reference fields such as title or location are overwritten even with null.
     */
    public void update(EventTopic eventTopic) {
        if (eventTopic != null) {
            logTrackInfo = eventTopic.getLogTrackInfo();
            trackApiList = eventTopic.getTrackApiList();
            h5Suffix = eventTopic.getH5Suffix();
            if (eventTopic.getTid() != null) {
                tid = eventTopic.getTid();
            }
            if (eventTopic.getStatus() != null) {
                status = eventTopic.getStatus();
            }

            startTime = eventTopic.getStartTime();
            endTime = eventTopic.getEndTime();

            title = eventTopic.getTitle();
            des = eventTopic.getDes();
            picture = eventTopic.getPicture();
            detailUrl = eventTopic.getDetailUrl();
            secret = eventTopic.getSecret();
            timeDes = eventTopic.getTimeDes();
            // TextUtils.equals handles null on either side. When the banner is unchanged, the
            // existing list and its items are kept as they are. When it changes, the whole list is
            // cleared first, so a banner that changes to empty leaves the list with no items.
            if (!TextUtils.equals(banner, eventTopic.getBanner())) {
                banner = eventTopic.getBanner();
                if (fileItemList == null) {
                    fileItemList = new ArrayList<>();
                } else {
                    fileItemList.clear();
                }
                if (!TextUtils.isEmpty(banner)) {
                    // The new item uses the key from construction, which update does not recompute
                    // even if tid has changed.
                    FileItem fileItem = new FileItem(itemType, 0, 2, key);
                    if (eventTopic.getBanner().contains("http")) {
                        fileItem.id = tid;
                        fileItem.url = eventTopic.getBanner();
                    } else {
                        fileItem.gsonData = eventTopic.getBanner();
                    }
                    fileItemList.add(fileItem);
                }
            }
            if (eventTopic.getType() != null) {
                topicType = eventTopic.getType();
            }
            if (eventTopic.getAction() != null) {
                action = eventTopic.getAction();
            }
            if (eventTopic.getHot() != null) {
                hot = eventTopic.getHot();
            }
            if (eventTopic.getPostNum() != null) {
                postNum = eventTopic.getPostNum();
            }
            if (eventTopic.getHasJoin() != null) {
                hasJoined = eventTopic.getHasJoin();
            }
            topicTags = eventTopic.getTags();
            location = eventTopic.getLocation();
            orgData = eventTopic.getOrganizer();
            actionUrl = eventTopic.getActionUrl();
        }
    }
}
