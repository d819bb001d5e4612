/*
 * Builds the album overview list from month statistics whose first entries are summaries, marked
 * by count -1 (all photos), -2 (all videos) and -3 (liked). makeupList puts the latest-upload cell
 * and the summary cells in front, reusing cells of the same type from lastList, and marks the last
 * of them. It then hands the remaining entries to setupList, which adds one month cell per entry
 * and a year header whenever the year changes. The find methods pick the cover media and copy the
 * activity id onto the item they return. updateSelectPhotoNum fills in selection counts on a list
 * that has already been built.
 */
package com.dw.btime.album.help;

import android.support.v4.util.LongSparseArray;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.dto.activity.ActivityStatis;
import com.dw.btime.engine.BTEngine;
import com.dw.btime.view.BaseItem;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * The baby version of {@link LitAlbumStatisHelper}: summary cells (latest upload 4, all photos 1,
 * all videos 2, liked 3), then month cells (6) under year headers (5).
 */
public class BabyAlbumStatisHelper extends AbsAlbumStatisHelper<ActivityStatis> {
    /**
     * Only makeupList sets this, and it resets it to false at the start of each call.
     */
    private boolean hasAllPhoto;

    /** Whether the last list built has the all-photos cell. */
    public boolean isHasAllPhoto() {
        return hasAllPhoto;
    }

    @Override
    public List<BaseItem> makeupList(List<ActivityStatis> list, List<BaseItem> lastList) {
        List<BaseItem> items = new ArrayList<>();
        hasAllPhoto = false;
        ActivityItem lastUpload = findLastUploadItem();
        if (lastUpload != null) {
            items.add(reuse(lastList, 4, new ActivityStatis(), lastUpload));
        }
        int index = 0;
        // Each summary is searched only among the head of list: all photos at index 0, videos
        // within the first 2 entries, liked within the first 3. They are therefore expected in
        // that order.
        ActivityStatis statis = (mediaType & 1) == 1 ? findStatis(list, -1, 1) : null;
        if (statis != null) {
            ActivityItem item = findActivityItem(statis.getActList(), 0);
            if (item != null) {
                items.add(reuse(lastList, 1, statis, item));
                hasAllPhoto = true;
                // index counts the summary entries that became cells; the month entries are taken
                // to start right after them.
                index++;
            }
        }
        statis = (mediaType & 2) == 2 ? findStatis(list, -2, 2) : null;
        if (statis != null) {
            ActivityItem item = findActivityItem(statis.getActList(), 1);
            if (item != null) {
                items.add(reuse(lastList, 2, statis, item));
                index++;
            }
        }
        statis = findStatis(list, -3, 3);
        if (statis != null) {
            ActivityItem item = findActivityItem(statis.getActList(), 0);
            // The liked cell uses a photo as its cover, or a video when the liked activities have
            // no photo.
            if (item == null) {
                item = findActivityItem(statis.getActList(), 1);
            }
            if (item != null) {
                items.add(reuse(lastList, 3, statis, item));
                index++;
            }
        }
        // The last summary cell closes the summary group.
        if (!items.isEmpty()) {
            ((CellItem) items.get(items.size() - 1)).isLast = true;
        }
        if (list != null && index < list.size()) {
            // Passing year 0 makes sure the first month with a valid year gets a header.
            setupList(list.subList(index, list.size()), items, 0);
        }
        return items;
    }

    /** The old cell of {@code type} updated (each reused once), else a new one. */
    private CellItem reuse(List<BaseItem> lastList, int type, ActivityStatis statis, ActivityItem item) {
        // A matched cell is removed from lastList, so a later call for the same type gets a new
        // cell. This shrinks the caller's list.
        if (lastList != null) {
            for (int i = 0; i < lastList.size(); i++) {
                if (lastList.get(i).itemType == type) {
                    CellItem cell = (CellItem) lastList.get(i);
                    cell.update(statis, item, context);
                    lastList.remove(i);
                    return cell;
                }
            }
        }
        return new CellItem(statis, item, type, context);
    }

    @Override
    public void setupList(List<ActivityStatis> list, List<BaseItem> items, int year) {
        if (list == null) {
            return;
        }
        // A null photo or video count keeps the month. For example, with mediaType 2, a month with
        // 5 photos and 0 videos is skipped, but a month whose video count is null is kept.
        for (ActivityStatis statis : list) {
            // skip months without media of the kinds shown
            if (statis == null ||
                    !(((mediaType & 1) == 1 && (statis.getPhotoNum() == null || statis.getPhotoNum() > 0)) ||
                            ((mediaType & 2) == 2 && (statis.getVideoNum() == null || statis.getVideoNum() > 0)))) {
                continue;
            }
            int date = statis.getDate() == null ? 0 : statis.getDate();
            if (date <= 0) {
                continue;
            }
            ActivityItem item = findItemOfMediaType(statis);
            if (item == null) {
                continue;
            }
            CellItem cell = new CellItem(statis, item, 6, context);
            // A header is added only when the cell has a valid year and month that differ from the
            // running year. year then follows the cells, so all months of one year share one
            // header.
            if (cell.year > 0 && cell.month > 0 && cell.year != year) {
                year = cell.year;
                // Before the new header, the most recent month cell is marked as the last of its
                // year. If there is no earlier month cell, nothing is marked.
                for (int i = items.size() - 1; i >= 0; i--) {
                    BaseItem last = items.get(i);
                    if (last != null && last.itemType == 6) {
                        ((CellItem) last).isLast = true;
                        break;
                    }
                }
                // A type 5 cell carries only the year.
                CellItem yearCell = new CellItem(5);
                yearCell.year = cell.year;
                items.add(yearCell);
            }
            items.add(cell);
        }
    }

    /**
     * Counts the selected photos (file id to taken time) of each month cell, and all of them on
     * the all-photos cell.
     */
    public void updateSelectPhotoNum(List<BaseItem> items, LongSparseArray<Long> selectPhotoNums) {
        if (items == null) {
            return;
        }
        // Calendar.getInstance uses the device's default time zone, which decides the month a
        // selected time falls in.
        Calendar calendar = Calendar.getInstance();
        for (BaseItem baseItem : items) {
            if (!(baseItem instanceof CellItem)) {
                continue;
            }
            CellItem cell = (CellItem) baseItem;
            int count = 0;
            if (selectPhotoNums != null) {
                for (int i = 0; i < selectPhotoNums.size(); i++) {
                    Long time = selectPhotoNums.valueAt(i);
                    // The all-photos cell counts every entry, including those with no time.
                    if (cell.itemType == 1) {
                        count++;
                    } else if (cell.itemType == 6 && time != null && time > 0) {
                        calendar.setTimeInMillis(time);
                        // Calendar.MONTH is 0-based, hence the +1: a time in March gives 2, which
                        // matches month 3. Cells of any other type end with a count of 0.
                        if (calendar.get(Calendar.YEAR) == cell.year && calendar.get(Calendar.MONTH) + 1 == cell.month) {
                            count++;
                        }
                    }
                }
            }
            cell.selectPhotoNum = count;
        }
    }

    /** The first photo (else video) of the latest local or uploading activity, when shown. */
    private ActivityItem findLastUploadItem() {
        if (!showLastUpload) {
            return null;
        }
        List<Activity> list = BTEngine.singleton().getActivityMgr().getLocalAndLastUploadActivityList(id, 3);
        if (list == null) {
            return null;
        }
        // Only the first non-null activity is used, giving its first photo, else its first video,
        // else null. Later activities are not tried.
        for (Activity activity : list) {
            if (activity != null) {
                List<Activity> one = new ArrayList<>();
                one.add(activity);
                ActivityItem item = findActivityItem(one, 0);
                return item != null ? item : findActivityItem(one, 1);
            }
        }
        return null;
    }

    /** The summary entry with count {@code count} among the first {@code within} entries. */
    private static ActivityStatis findStatis(List<ActivityStatis> list, int count, int within) {
        if (list == null) {
            return null;
        }
        // A count of -1, -2 or -3 picks the summary, and within limits the search to the head of
        // the list.
        for (int i = 0; i < within && i < list.size(); i++) {
            ActivityStatis statis = list.get(i);
            if (statis != null && statis.getCount() != null && statis.getCount() == count) {
                return statis;
            }
        }
        return null;
    }

    /** The first item of {@code type} (0 photo, 1 video), its actid set from its activity. */
    private static ActivityItem findActivityItem(List<Activity> actList, int type) {
        if (actList == null) {
            return null;
        }
        for (Activity activity : actList) {
            if (activity == null || activity.getActid() == null || activity.getItemList() == null) {
                continue;
            }
            for (ActivityItem item : activity.getItemList()) {
                // A null type counts as a photo (0). The matching item is changed in place and
                // gets its activity's id.
                if (item != null && (item.getType() == null ? 0 : item.getType()) == type) {
                    item.setActid(activity.getActid());
                    return item;
                }
            }
        }
        return null;
    }

    /** A photo or video of the first activity, by the kinds shown. */
    private ActivityItem findItemOfMediaType(ActivityStatis statis) {
        List<Activity> actList = statis.getActList();
        if (actList == null) {
            return null;
        }
        // Only the first activity that has an id is searched. The break ends the loop after it
        // even when none of its items fit, and null is returned.
        for (Activity activity : actList) {
            if (activity == null || activity.getActid() == null) {
                continue;
            }
            if (activity.getItemList() != null) {
                for (ActivityItem item : activity.getItemList()) {
                    if (item == null) {
                        continue;
                    }
                    int type = item.getType() == null ? 0 : item.getType();
                    if (((mediaType & 1) == 1 && type == 0) || ((mediaType & 2) == 2 && type == 1)) {
                        item.setActid(activity.getActid());
                        return item;
                    }
                }
            }
            break;
        }
        return null;
    }
}
