/*
 * Holds one daily-news entry for the list, copied out of a ParentingDailyNewsItem together with
 * the caller's puId, planId and relative. Null wrapper numbers become 0 and null strings become
 * empty strings. Each photo string becomes a FileItem in the inherited fileItemList, one per photo
 * at the same index, so that list and photoList stay aligned. update refreshes the fields in place
 * from a newer copy of the same entry, and reuses the FileItem at any index whose photo string did
 * not change. The holders read the public fields when binding a row.
 */
package com.dw.btime.parenting.view;

import android.text.TextUtils;

import com.dw.btime.dto.ad.AdTrackApi;
import com.bravero.webser.baby.api.Relative;
import com.dw.btime.dto.parenting.ParentingDailyNewsItem;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.List;

public class ParentingDailyNewsListItem extends BaseItem {
    public long puId;
    public long planId;
    public boolean isLast;// 是否是最后一项，用于控制黑线显示隐藏
    public Relative relative;

    public int planType;
    public long pid;
    /**
     * A value above 0 makes the holder draw the row as an ad.
     */
    public long aid;
    public long dnId;
    public long dubboId;
    /**
     * Compared with 1 by the holder to decide whether the read marker shows.
     */
    public int read;
    public String title;

    public int style;
    public String attendCountStr;
    public String url;
    public String suffix;
    public List<AdTrackApi> adTrackApiList;
    public String logTrackInfo;
    public List<String> photoList;
    /**
     * Shown instead of the attend count when the entry is read.
     */
    public String recoString;

    /**
     * 拼装listItem的构造函数
     *
     * @param itemType        拼装后的类型
     */
    public ParentingDailyNewsListItem(int itemType,ParentingDailyNewsItem item, long puId, long planId, Relative relative) {
        super(itemType);
        if (item != null) {
            this.logTrackInfo = item.getLogTrackInfo();
            this.adTrackApiList = item.getTrackApiList();
            this.puId = puId;
            this.planId = planId;
            this.relative = relative;
            recoString = item.getRecoString();

            planType = item.getPlanType() == null ? 0 : item.getPlanType();
            pid = item.getPid() == null ? 0 : item.getPid();
            aid = item.getAid() == null ? 0 : item.getAid();
            dnId = item.getDnId() == null ? 0 : item.getDnId();
            read = item.getRead() == null ? 0 : item.getRead();
            // The key is derived from dnId and passed to every FileItem. update does not recompute
            // it, so a changed dnId keeps the old key.
            key = createKey(dnId);
            dubboId = item.getDubboId() == null ? 0 : item.getDubboId();
            title = item.getTitle() == null ? "" : item.getTitle();
            style = item.getStyle() == null ? 0 : item.getStyle();
            attendCountStr = item.getAttendCountStr() == null ? "" : item.getAttendCountStr();
            url = item.getUrl() == null ? "" : item.getUrl();
            suffix = item.getSuffix() == null ? "" : item.getSuffix();

            // A null photo list builds no fileItemList; an empty one gives an empty list.
            photoList = item.getPhotoList();
            if (photoList != null) {
                fileItemList = new ArrayList<>();
                for (int i = 0; i < photoList.size(); i++) {
                    FileItem fileItem = new FileItem(itemType, i, 2, key);
                    String photo = photoList.get(i);
                    // A photo containing http is kept as a url, and any other string is stored as
                    // gsonData. A null entry still gets a blank FileItem, so indexes stay aligned.
                    if (photo != null) {
                        if (photo.contains("http")) {
                            fileItem.url = photo;
                        } else {
                            fileItem.gsonData = photo;
                        }
                    }
                    fileItemList.add(fileItem);
                }
            }
        }
    }

    /**
     * 拼装listItem的构造函数
     *
     * @param itemType 拼装后的类型
     */
    public ParentingDailyNewsListItem(int itemType, ParentingDailyNewsItem item, long puId) {
        // Convenience form with planId 0 and no relative.
        this(itemType, item, puId, 0, null);
    }

    public void update(ParentingDailyNewsItem item, long puId) {
        // Same defaults as the short constructor: planId 0 and no relative.
        update(item, puId, 0, null);
    }


    public void update(ParentingDailyNewsItem item, long puId, long planId, Relative relative) {
        if (item != null) {
            this.logTrackInfo = item.getLogTrackInfo();
            this.adTrackApiList = item.getTrackApiList();
            this.puId = puId;
            this.planId = planId;
            this.relative = relative;
            recoString = item.getRecoString();

            dnId = item.getDnId() == null ? 0 : item.getDnId();
            dubboId = item.getDubboId() == null ? 0 : item.getDubboId();
            read = item.getRead() == null ? 0 : item.getRead();
            planType = item.getPlanType() == null ? 0 : item.getPlanType();
            pid = item.getPid() == null ? 0 : item.getPid();
            aid = item.getAid() == null ? 0 : item.getAid();
            title = item.getTitle() == null ? "" : item.getTitle();
            style = item.getStyle() == null ? 0 : item.getStyle();
            attendCountStr = item.getAttendCountStr() == null ? "" : item.getAttendCountStr();
            url = item.getUrl() == null ? "" : item.getUrl();
            suffix = item.getSuffix() == null ? "" : item.getSuffix();
            if (item.getPhotoList() != null) {
                List<FileItem> newfileItemList = new ArrayList<>();
                for (int i = 0; i < item.getPhotoList().size(); i++) {
                    // Reuse needs an equal string at the same index in the previous photoList;
                    // TextUtils.equals treats two nulls as equal. Example: old [a, b] and new [a,
                    // c, d] keep the FileItem for a and build new ones for c and d. Reading
                    // fileItemList.get(i) relies on it having one entry per old photo.
                    if (this.photoList != null && i < this.photoList.size() &&
                            TextUtils.equals(this.photoList.get(i), item.getPhotoList().get(i))) {
                        newfileItemList.add(fileItemList.get(i));
                    } else {
                        FileItem fileItem = new FileItem(itemType, i, 2, key);
                        String photo = item.getPhotoList().get(i);
                        if (photo != null) {
                            if (photo.contains("http")) {
                                fileItem.url = photo;
                            } else {
                                fileItem.gsonData = photo;
                            }
                        }
                        newfileItemList.add(fileItem);
                    }
                }
                // photoList and fileItemList are swapped together so their indexes stay aligned.
                this.photoList = item.getPhotoList();
                fileItemList = newfileItemList;
            } else {
                photoList = null;
                fileItemList = null;
            }
        } else {
            // A null item clears the fields listed here; planType, pid, read, recoString, planId
            // and relative keep their values.
            this.puId = 0;
            dnId = 0;
            dubboId = 0;
            title = null;
            style = 0;
            attendCountStr = null;
            url = null;
            aid = 0;
            suffix = null;
            logTrackInfo = null;
            adTrackApiList = null;
            isLast = false;
            photoList = null;
            fileItemList = null;
        }
    }

}
