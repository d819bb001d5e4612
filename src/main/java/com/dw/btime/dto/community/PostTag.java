/*
 * Serializable description of a post tag: its id and title, which alone have setters, plus
 * read-only display strings, attachment items, ad tracking entries, share data and a paster group.
 * Each getter returns the field itself, so the lists and nested objects are shared with callers,
 * and changes made through them show up in this tag.
 */
package com.dw.btime.dto.community;

import com.dw.btime.dto.ad.AdTrackApi;
import com.dw.btime.dto.event.EventPasterGroup;
import java.util.List;
import java.io.Serializable;

public class PostTag implements Serializable {

    /**
     * Java serialization compares this value with the one stored in a stream and rejects the
     * stream with InvalidClassException when they differ, so keep it at 1 while fields change.
     */
    private static final long serialVersionUID = 1L;

    /**
     * Boxed Long, so an unset id is null and unboxing it to long throws NullPointerException.
     */
    private Long tid;

    public Long getTid() {
        return tid;
    }

    public void setTid(Long tid) {
        this.tid = tid;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    /**
     * Returns the stored list itself, or null when none was set; callers must null-check before
     * iterating.
     */
    private List<PostTagAttachItem> attachItems;

    public List<PostTagAttachItem> getAttachItems() {
        return attachItems;
    }

    private List<AdTrackApi> trackApiList;

    public List<AdTrackApi> getTrackApiList() {
        return trackApiList;
    }

    private String shareUrl;

    public String getShareUrl() {
        return shareUrl;
    }

    private String innerUrl;

    public String getInnerUrl() {
        return innerUrl;
    }

    private PostTagShareItem shareItem;

    public PostTagShareItem getShareItem() {
        return shareItem;
    }

    /**
     * Integer rather than int, so a missing value reads as null instead of 0.
     */
    private Integer thumbType;

    public Integer getThumbType() {
        return thumbType;
    }

    private String icon;

    public String getIcon() {
        return icon;
    }

    private String cover;

    public String getCover() {
        return cover;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String subDes;

    public String getSubDes() {
        return subDes;
    }

    private EventPasterGroup eventPasterGroup;

    public EventPasterGroup getEventPasterGroup() {
        return eventPasterGroup;
    }
}
