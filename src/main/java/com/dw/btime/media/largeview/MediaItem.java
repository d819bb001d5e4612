/*
 * Holds one entry of the large-view gallery: its activity and item ids, the activity time, the
 * media type, the raw data string and the state that is filled in later. There are three
 * constructors. Two copy the same fields from the two ActivityItem types and look up the owning
 * activity in their own manager to get its time. The third only records a url.
 */
package com.dw.btime.media.largeview;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.engine.BTEngine;

public class MediaItem {
    public static final int TYPE_UNKNOWN = 0;
    public long itemId;
    public long actId;
    public long actTime;
    public int type;
    public int subType;
    public boolean local;
    /**
     * True only for items built from a url string.
     */
    boolean fromUrl;
    /**
     * The activity item's raw data string, copied as it is.
     */
    String gsonData;
    String url;
    String path;
    String title;
    String thumbPath;
    int state;
    public Object fileData;
    Object extra;

    /**
     * A null actid or itemid becomes 0 and a null type becomes TYPE_UNKNOWN. When the activity
     * cannot be found or has no time, actTime falls back to the current clock time.
     */
    MediaItem(boolean local, ActivityItem actItem, long actOwnerId) {
        this.fromUrl = false;
        this.local = local;
        if (actItem.getActid() != null) {
            this.actId = actItem.getActid();
        } else {
            this.actId = 0;
        }
        Activity activity = BTEngine.singleton().getActivityMgr().findActivity(actOwnerId, this.actId);
        if (activity != null && activity.getActiTime() != null) {
            this.actTime = activity.getActiTime().getTime();
        } else {
            this.actTime = System.currentTimeMillis();
        }
        if (actItem.getItemid() != null) {
            this.itemId = actItem.getItemid();
        } else {
            this.itemId = 0;
        }
        if (actItem.getType() == null) {
            this.type = TYPE_UNKNOWN;
        } else {
            this.type = actItem.getType();
        }
        subType = TYPE_UNKNOWN;
        this.gsonData = actItem.getData();
        this.url = null;
        this.path = null;

        this.title = null;
        this.thumbPath = null;
        this.state = 0;
        this.fileData = null;
        this.extra = null;
    }

    /**
     * Same field rules as the constructor above, for the litclass item type. Here the activity
     * comes from the litclass manager, and its time is already a millisecond value, so no Date
     * conversion is needed.
     */
    MediaItem(boolean local, com.dw.btime.dto.litclass.ActivityItem actItem, long actOwnerId) {
        this.fromUrl = false;
        this.local = local;
        if (actItem.getActid() != null) {
            this.actId = actItem.getActid();
        } else {
            this.actId = 0;
        }
        com.bravero.webser.litclass.api.Activity activity = BTEngine.singleton().getLitClassMgr().findActivity(actOwnerId, this.actId);
        if (activity != null && activity.getActiTime() != null) {
            this.actTime = activity.getActiTime();
        } else {
            this.actTime = System.currentTimeMillis();
        }
        if (actItem.getItemid() != null) {
            this.itemId = actItem.getItemid();
        } else {
            this.itemId = 0;
        }
        if (actItem.getType() == null) {
            this.type = TYPE_UNKNOWN;
        } else {
            this.type = actItem.getType();
        }
        subType = TYPE_UNKNOWN;
        this.gsonData = actItem.getData();
        this.url = null;
        this.path = null;

        this.title = null;
        this.thumbPath = null;
        this.state = 0;
        this.fileData = null;
        this.extra = null;
    }

    /**
     * Only fromUrl, url and path are set. Every other field keeps Java's default, so local is
     * false, the ids and actTime are 0, and type is 0, which is TYPE_UNKNOWN.
     */
    MediaItem(String path) {
        this.fromUrl = true;
        this.url = path;
        this.path = null;
    }
}
