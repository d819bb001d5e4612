/*
 * Holds one audio entry for the treasury list views. The constructor and update copy fields out of
 * a LibAudio, turning its boxed values into primitives. The item also carries list and playback
 * state that the view reads, such as isPlaying, isPaused, downState, last and
 * isBottomDividerHidden. The cover picture becomes a single FileItem in fileItemList, which
 * getAllFileList hands out to image loading; the item's key, built from audId, ties that FileItem
 * to this item. localFilename is obtained from the BTEngine singleton's treasury manager using the
 * audio id, URL and title.
 */
package com.dw.btime.treasury.view;

import android.text.TextUtils;

import com.bravero.webser.library.api.LibAudio;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.ImageUrlUtil;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class TreasuryAudioItem extends BaseItem {
    public LibAudio audio;
    public int audId;
    public int source;
    public int audType;
    public String title;
    public String des;
    public Date publishTime;
    public String picture;
    public String url;
    public int startMonth;
    public int endMonth;
    public int likeNum;
    public boolean liked;
    public String secret;
    public int duration;
    public int status;
    public int playNum;
    public String cacheFilename;
    public String lrc;
    public String logTrackInfo;

    public int loadState;
    public Object loadTag;

    public String localFilename;
    public int downState;
    public long downTime;
    public boolean fromHd;
    public boolean isPlaying;
    public int playMode;
    public boolean isPaused;
    public int albumId;
    public String albumTitle;

    /**
     * last and isBottomDividerHidden are read by TreasuryAudioItemView to indent or hide the
     * bottom divider.
     */
    public boolean first;
    public boolean last;
    public boolean isBottomDividerHidden;

    /**
     * Copies nothing, so every content field keeps its Java default.
     */
    public TreasuryAudioItem(int inType) {
        super(inType);
    }

    /**
     * A null item leaves all content fields at their defaults and creates no FileItem. pic is a
     * fallback cover, used only when the audio has no picture of its own.
     */
    public TreasuryAudioItem(LibAudio item, String pic, int albumId, String albumTitle, int inType) {
        super(inType);
        loadState = 0;
        loadTag = null;
        isPlaying = false;
        this.audio = item;
        if (item != null) {
            logTrackInfo = item.getLogTrackInfo();
            // Each boxed getter is checked before unboxing, because assigning a null Integer or
            // Boolean to a primitive throws NullPointerException. A null leaves the field at its
            // default.
            if (item.getSource() != null) {
                this.source = item.getSource();
            }
            if (item.getId() != null) {
                this.audId = item.getId();
            }
            // The key is built after audId is set, so the FileItem below carries the id-based key.
            // With a null id, the key is built from 0.
            this.key = BaseItem.createKey(audId);
            if (item.getType() != null) {
                this.audType = item.getType();
            }

            if (item.getStatus() != null) {
                this.status = item.getStatus();
            }
            this.title = item.getTitle();
            this.des = item.getDes();
            if (item.getPublishTime() != null) {
                this.publishTime = item.getPublishTime();
            }
            if (!TextUtils.isEmpty(item.getPicture())) {
                this.picture = item.getPicture();
            } else {
                picture = pic;
            }
            if (!TextUtils.isEmpty(picture)) {
                FileItem fileItem = new FileItem(itemType, 0, key);
                // A picture string containing "http" is stored as the FileItem's url. Anything
                // else is stored as gsonData instead.
                if (picture.contains("http")) {
                    fileItem.url = picture;
                } else {
                    fileItem.gsonData = picture;
                }
                if (fileItemList == null) {
                    fileItemList = new ArrayList<FileItem>();
                }
                fileItemList.add(fileItem);
            }
            this.url = item.getUrl();
            if (item.getStartMonth() != null) {
                this.startMonth = item.getStartMonth();
            }
            if (item.getEndMonth() != null) {
                this.endMonth = item.getEndMonth();
            }
            if (item.getLikeNum() != null) {
                // Unlike the other numeric fields, a null like count or play count is written as 0
                // explicitly.
                this.likeNum = item.getLikeNum();
            } else {
                this.likeNum = 0;
            }
            if (item.getLiked() != null) {
                this.liked = item.getLiked();
            }
            this.secret = item.getSecret();
            if (item.getDuration() != null) {
                this.duration = item.getDuration();
            }
            if (item.getPlayNum() != null) {
                this.playNum = item.getPlayNum();
            } else {
                this.playNum = 0;
            }
            this.cacheFilename = ImageUrlUtil.getAudioCacheFilename(item);
            this.lrc = item.getLrc();

            localFilename = BTEngine.singleton().getTreasuryMgr().getAudioFilename(this.audId, item.getUrl(), item.getTitle());

            this.albumId = albumId;
            this.albumTitle = albumTitle;
        }
    }

    /**
     * Refreshes an existing item in place. Unlike the constructor, update does not rebuild key, so
     * the FileItem keeps the key from construction even if audId changes. The parameter order here
     * is albumTitle, then albumId. A null item only replaces audio.
     */
    public void update(LibAudio item, String picture, String albumTitle, int albumId) {
        this.audio = item;
        if (item != null) {
            logTrackInfo = item.getLogTrackInfo();
            // A null boxed value keeps the field's current value rather than resetting it, except
            // for likeNum and playNum below, which become 0.
            if (item.getSource() != null) {
                this.source = item.getSource();
            }
            if (item.getId() != null) {
                this.audId = item.getId();
            }
            if (item.getType() != null) {
                this.audType = item.getType();
            }

            if (item.getStatus() != null) {
                this.status = item.getStatus();
            }
            this.title = item.getTitle();
            this.des = item.getDes();
            if (item.getPublishTime() != null) {
                this.publishTime = item.getPublishTime();
            }
            // The FileItem list is rebuilt only when the picture string changes. For example, the
            // same picture leaves the list untouched, while a new picture clears the list and
            // leaves it holding one new FileItem.
            if (!TextUtils.isEmpty(item.getPicture())) {
                if(!TextUtils.equals(this.picture , item.getPicture())){
                    this.picture = item.getPicture();
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<FileItem>();
                    }else {
                        fileItemList.clear();
                    }
                    FileItem fileItem = new FileItem(itemType, 0, key);
                    if (this.picture.contains("http")) {
                        fileItem.url = this.picture;
                    } else {
                        fileItem.gsonData = this.picture;
                    }
                    fileItemList.add(fileItem);
                }
            } else {
                // When the audio has no picture, the passed-in picture is used instead. An empty
                // argument never clears the current picture.
                if(!TextUtils.isEmpty(picture) && !TextUtils.equals(this.picture ,picture)) {
                    this.picture = picture;
                    if (fileItemList == null) {
                        fileItemList = new ArrayList<FileItem>();
                    }else {
                        fileItemList.clear();
                    }
                    FileItem fileItem = new FileItem(itemType, 0, key);
                    if (this.picture.contains("http")) {
                        fileItem.url = this.picture;
                    } else {
                        fileItem.gsonData = this.picture;
                    }
                    fileItemList.add(fileItem);
                }
            }
            this.url = item.getUrl();
            if (item.getStartMonth() != null) {
                this.startMonth = item.getStartMonth();
            }
            if (item.getEndMonth() != null) {
                this.endMonth = item.getEndMonth();
            }
            if (item.getLikeNum() != null) {
                this.likeNum = item.getLikeNum();
            } else {
                this.likeNum = 0;
            }
            if (item.getLiked() != null) {
                this.liked = item.getLiked();
            }
            this.secret = item.getSecret();
            if (item.getDuration() != null) {
                this.duration = item.getDuration();
            }
            if (item.getPlayNum() != null) {
                this.playNum = item.getPlayNum();
            } else {
                this.playNum = 0;
            }
            this.cacheFilename = ImageUrlUtil.getAudioCacheFilename(item);
            this.lrc = item.getLrc();

            this.albumId = albumId;
            this.albumTitle = albumTitle;

            // The local filename is recomputed on every update, after audId may have changed.
            localFilename = BTEngine.singleton().getTreasuryMgr().getAudioFilename(this.audId, item.getUrl(), item.getTitle());
        }
    }

    /**
     * Returns the item's own list rather than a copy. It is null when no picture was ever set.
     */
    @Override
    public List<FileItem> getAllFileList() {
        return fileItemList;
    }
}
