/*
 * Builds a grid cell for one month of an album from a monthly statistics record and, when one is
 * given, a sample media item from that month. The statistics fill the date, year, month, update
 * time and photo and video counts. The sample item fills the ids and a FileItem thumbnail, whose
 * payload is kept as a URL or as JSON and parsed into file data. Two constructor-and-update pairs
 * do the same work, one for the activity DTOs and one for the litclass DTOs, and differ only in
 * which manager decides whether the item is local. Construct the cell first, then call update with
 * fresh data; update keeps the key set at construction.
 */
package com.dw.btime.album.help;

import android.content.Context;
import android.text.TextUtils;

import com.dw.btime.R;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.dto.file.FileData;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.engine.LitClassMgr;
import com.dw.btime.engine.LocalFileData;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.util.FileDataUtils;
import com.dw.btime.view.BaseItem;

public class CellItem extends BaseItem {
    /**
     * Month encoded as year times 100 plus month, taken as-is from the statistics record; it is 0
     * when the record has no date.
     */
    public int date;
    /**
     * Value of getTime() on the record's update time, or 0 when that time is absent.
     */
    public long updateTime;
    public int year;
    public int month;
    /**
     * Photo and video counts for the month; each is 0 when the record omits it.
     */
    public int photoNum;
    public int videoNum;
    public long itemId;
    public long actId;
    /**
     * Raw payload of the sample item; update compares the new payload against it to decide whether
     * the thumbnail must be rebuilt.
     */
    public String itemData;
    /**
     * Video length read from the parsed file data. It is written only when the sample is a video
     * with a known duration, so otherwise it keeps its earlier value, which is 0 for a new cell.
     */
    public long duration;
    public boolean isLast;
    public int selectPhotoNum;

    public CellItem(int type) {
        super(type);
    }

    /**
     * dt is passed to BaseItem as the item type. A null statistics record leaves every field at
     * its default and sets no key. A null activityItem leaves the cell with counts but no
     * thumbnail.
     */
    public CellItem(ActivityStatis activityStatis, ActivityItem activityItem, int dt, Context context) {
        super(dt);
        if (activityStatis == null) {
            return;
        }
        this.date = activityStatis.getDate() == null ? 0 : activityStatis.getDate();
        // The key is derived from the date only here; update never recomputes it, so a thumbnail
        // FileItem built later still carries this key.
        this.key = createKey(this.date);
        this.updateTime = activityStatis.getUpdateTime() == null ? 0 : activityStatis.getUpdateTime().getTime();
        // Splits the encoded date: for 12345, year is 12345 / 100 = 123 and month is 12345 - 12300
        // = 45. A missing date gives year 0 and month 0.
        this.year = date / 100;
        this.month = date - (date / 100) * 100;
        this.photoNum = activityStatis.getPhotoNum() == null ? 0 : activityStatis.getPhotoNum();
        this.videoNum = activityStatis.getVideoNum() == null ? 0 : activityStatis.getVideoNum();

        if (activityItem == null) {
            return;
        }
        this.itemId = activityItem.getItemid() == null ? 0 : activityItem.getItemid();
        this.actId = activityItem.getActid() == null ? 0 : activityItem.getActid();
        this.itemData = activityItem.getData();
        // An empty or null payload builds no thumbnail and leaves avatarItem untouched. Past this
        // check, context must be non-null because the thumbnail size comes from its resources.
        if (!TextUtils.isEmpty(itemData)) {
            avatarItem = new FileItem(this.itemType, 0, 2, this.key);
            // Display size comes from fixed dimension resources, so it is the same for every cell.
            avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_width);
            avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_height);
            // Any payload that contains the text http anywhere is stored as a URL; anything else
            // is treated as JSON, so only one of url and gsonData is set.
            if (itemData.contains("http")) {
                avatarItem.url = itemData;
            } else {
                avatarItem.gsonData = itemData;
            }
            // Locality picks the parser below: local payloads become LocalFileData and all others
            // become FileData.
            avatarItem.local = ActivityMgr.isLocal(activityItem);
            avatarItem.id = itemId;
            // A parse error is printed and swallowed, leaving fileData and isVideo as they were
            // when the FileItem was created, so the cell is still built.
            try {
                if (avatarItem.local) {//本地的文件，直接解析
                    avatarItem.fileData = FileDataUtils.createLocalFileData(itemData);
                    if (avatarItem.fileData != null) {
                        avatarItem.isVideo = FileDataUtils.isVideo((LocalFileData)avatarItem.fileData);
                        if (avatarItem.isVideo) {
                            LocalFileData localFileData = (LocalFileData)avatarItem.fileData;
                            if (localFileData.getDuration() != null) {
                                duration = localFileData.getDuration();
                            }
                        }
                    }
                } else {
                    avatarItem.fileData = FileDataUtils.createFileData(itemData);
                    if (avatarItem.fileData != null) {
                        avatarItem.isVideo = FileDataUtils.isVideo((FileData)avatarItem.fileData);
                        if (avatarItem.isVideo && ((FileData) avatarItem.fileData).getDuration() != null) {
                            duration = ((FileData) avatarItem.fileData).getDuration();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Reads gsonData, which stays unset for URL payloads; a long image gets fitType 2.
            if (FileDataUtils.isLongImage(avatarItem.gsonData, avatarItem.local)) {
                avatarItem.fitType = 2;
            }
        }
    }

    /**
     * Refreshes the statistics fields on every call, and the ids whenever activityItem is
     * non-null. The thumbnail is rebuilt only when the new payload is non-empty and differs from
     * itemData; TextUtils.equals treats two nulls as equal. An empty or unchanged payload
     * therefore keeps the old avatarItem, whose id stays as before even if itemId changed.
     */
    public void update(ActivityStatis activityStatis, ActivityItem activityItem, Context context) {
        if (activityStatis == null) {
            return;
        }
        this.date = activityStatis.getDate() == null ? 0 : activityStatis.getDate();
        this.updateTime = activityStatis.getUpdateTime() == null ? 0 : activityStatis.getUpdateTime().getTime();
        this.year = date / 100;
        this.month = date - (date / 100) * 100;
        this.photoNum = activityStatis.getPhotoNum() == null ? 0 : activityStatis.getPhotoNum();
        this.videoNum = activityStatis.getVideoNum() == null ? 0 : activityStatis.getVideoNum();
        // A null activityItem keeps the refreshed counts while the ids, itemData and thumbnail
        // stay as they were.
        if (activityItem == null) {
            return;
        }
        this.itemId = activityItem.getItemid() == null ? 0 : activityItem.getItemid();
        this.actId = activityItem.getActid() == null ? 0 : activityItem.getActid();
        if (!TextUtils.isEmpty(activityItem.getData()) && !TextUtils.equals(activityItem.getData(), itemData)) {
            this.itemData = activityItem.getData();
            avatarItem = new FileItem(this.itemType, 0, 2, this.key);
            avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_width);
            avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_height);
            if (itemData.contains("http")) {
                avatarItem.url = itemData;
            } else {
                avatarItem.gsonData = itemData;
            }
            avatarItem.local = ActivityMgr.isLocal(activityItem);
            avatarItem.id = itemId;
            // Parsing mirrors the ActivityStatis constructor. duration is overwritten only for a
            // video with a known length, so if the new sample is not a video, the previous value
            // remains.
            try {
                if (avatarItem.local) {//本地的文件，直接解析
                    avatarItem.fileData = FileDataUtils.createLocalFileData(itemData);
                    if (avatarItem.fileData != null) {
                        avatarItem.isVideo = FileDataUtils.isVideo((LocalFileData)avatarItem.fileData);
                        if (avatarItem.isVideo) {
                            LocalFileData localFileData = (LocalFileData)avatarItem.fileData;
                            if (localFileData.getDuration() != null) {
                                duration = localFileData.getDuration();
                            }
                        }
                    }
                } else {
                    avatarItem.fileData = FileDataUtils.createFileData(itemData);
                    if (avatarItem.fileData != null) {
                        avatarItem.isVideo = FileDataUtils.isVideo((FileData)avatarItem.fileData);
                        if (avatarItem.isVideo && ((FileData) avatarItem.fileData).getDuration() != null) {
                            duration = ((FileData) avatarItem.fileData).getDuration();
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
            if (FileDataUtils.isLongImage(avatarItem.gsonData, avatarItem.local)) {
                avatarItem.fitType = 2;
            }
        }
    }

    /**
     * Follows the same steps as the ActivityStatis constructor, but for the litclass DTOs.
     * actContentType goes to BaseItem as the item type, and LitClassMgr.isLocal decides whether
     * the sample is local.
     */
    public CellItem(com.dw.btime.dto.litclass.ActivityStatis activityStatis,
                    com.dw.btime.dto.litclass.ActivityItem activityItem, int actContentType, Context context) {
        super(actContentType);
        if (activityStatis == null) {
            return;
        }
        this.date = activityStatis.getDate() == null ? 0 : activityStatis.getDate();
        this.key = createKey(this.date);
        this.updateTime = activityStatis.getUpdateTime() == null ? 0 : activityStatis.getUpdateTime().getTime();
        this.year = date / 100;
        this.month = date - (date / 100) * 100;
        this.photoNum = activityStatis.getPhotoNum() == null ? 0 : activityStatis.getPhotoNum();
        this.videoNum = activityStatis.getVideoNum() == null ? 0 : activityStatis.getVideoNum();
        if (activityItem == null) {
            return;
        }
        this.itemId = activityItem.getItemid() == null ? 0 : activityItem.getItemid();
        this.actId = activityItem.getActid() == null ? 0 : activityItem.getActid();
        this.itemData = activityItem.getData();
        if (!TextUtils.isEmpty(itemData)) {
            avatarItem = new FileItem(this.itemType, 0, 2, this.key);
            avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_width);
            avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_height);
            if (itemData.contains("http")) {
                avatarItem.url = itemData;
            } else {
                avatarItem.gsonData = itemData;
            }
            avatarItem.local = LitClassMgr.isLocal(activityItem);
            avatarItem.id = itemId;
            try {
                if (avatarItem.local) {//本地的文件，直接解析
                    avatarItem.fileData = FileDataUtils.createLocalFileData(itemData);
                    if (avatarItem.fileData != null) {
                        avatarItem.isVideo = FileDataUtils.isVideo((LocalFileData)avatarItem.fileData);
                        if (avatarItem.isVideo) {
                            LocalFileData localFileData = (LocalFileData)avatarItem.fileData;
                            if (localFileData.getDuration() != null) {
                                duration = localFileData.getDuration();
                            }
                        }
                    }
                } else {
                    avatarItem.fileData = FileDataUtils.createFileData(itemData);
                    if (avatarItem.fileData != null) {
                        avatarItem.isVideo = FileDataUtils.isVideo((FileData)avatarItem.fileData);
                        if (avatarItem.isVideo && ((FileData) avatarItem.fileData).getDuration() != null) {
                            duration = ((FileData) avatarItem.fileData).getDuration();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (FileDataUtils.isLongImage(avatarItem.gsonData, avatarItem.local)) {
                avatarItem.fitType = 2;
            }
        }
    }

    /**
     * Litclass counterpart of update, with the same refresh rules; LitClassMgr.isLocal decides
     * locality.
     */
    public void update(com.dw.btime.dto.litclass.ActivityStatis activityStatis,
                       com.dw.btime.dto.litclass.ActivityItem activityItem, Context context) {
        if (activityStatis == null) {
            return;
        }
        this.date = activityStatis.getDate() == null ? 0 : activityStatis.getDate();
        this.updateTime = activityStatis.getUpdateTime() == null ? 0 : activityStatis.getUpdateTime().getTime();
        this.year = date / 100;
        this.month = date - (date / 100) * 100;
        this.photoNum = activityStatis.getPhotoNum() == null ? 0 : activityStatis.getPhotoNum();
        this.videoNum = activityStatis.getVideoNum() == null ? 0 : activityStatis.getVideoNum();
        // As in the other update, the counts stay refreshed even when activityItem is null.
        if (activityItem == null) {
            return;
        }
        this.itemId = activityItem.getItemid() == null ? 0 : activityItem.getItemid();
        this.actId = activityItem.getActid() == null ? 0 : activityItem.getActid();
        if (!TextUtils.isEmpty(activityItem.getData()) && !TextUtils.equals(activityItem.getData(), itemData)) {
            this.itemData = activityItem.getData();
            avatarItem = new FileItem(this.itemType, 0, 2, this.key);
            avatarItem.displayWidth = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_width);
            avatarItem.displayHeight = context.getResources().getDimensionPixelSize(R.dimen.album_statis_thumbnial_height);
            if (itemData.contains("http")) {
                avatarItem.url = itemData;
            } else {
                avatarItem.gsonData = itemData;
            }
            avatarItem.local = LitClassMgr.isLocal(activityItem);
            avatarItem.id = itemId;
            try {
                if (avatarItem.local) {//本地的文件，直接解析
                    avatarItem.fileData = FileDataUtils.createLocalFileData(itemData);
                    if (avatarItem.fileData != null) {
                        avatarItem.isVideo = FileDataUtils.isVideo((LocalFileData)avatarItem.fileData);
                        if (avatarItem.isVideo) {
                            LocalFileData localFileData = (LocalFileData)avatarItem.fileData;
                            if (localFileData.getDuration() != null) {
                                duration = localFileData.getDuration();
                            }
                        }
                    }
                } else {
                    avatarItem.fileData = FileDataUtils.createFileData(itemData);
                    if (avatarItem.fileData != null) {
                        avatarItem.isVideo = FileDataUtils.isVideo((FileData)avatarItem.fileData);
                        if (avatarItem.isVideo && ((FileData) avatarItem.fileData).getDuration() != null) {
                            duration = ((FileData) avatarItem.fileData).getDuration();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (FileDataUtils.isLongImage(avatarItem.gsonData, avatarItem.local)) {
                avatarItem.fitType = 2;
            }
        }
    }
}
