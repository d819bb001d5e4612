/*
 * Turns a page of baby activities into AlbumListItem rows of media cells. It continues the last
 * row already in items, so a new page extends that row rather than starting over. buildCells
 * applies the local-media and photo/video filters from AbsAlbumHelper to one activity. setupList
 * places each activity's cells by day, merges small same-month additions into the current row,
 * then folds rows of fewer than 4 cells into the row before them when both are in the same year.
 * getMediaNum counts the same filtered cells without building any rows.
 */
package com.dw.btime.album.help;

import com.dw.btime.dto.activity.Activity;
import com.dw.btime.dto.activity.ActivityItem;
import com.dw.btime.engine.ActivityMgr;
import com.dw.btime.util.DateUtils;
import com.dw.btime.view.Common;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * Groups baby activity media into AlbumListItem blocks. Each block spans whole days, from
 * startOfDay up to the last millisecond of a day.
 */
public class BabyAlbumHelper extends AbsAlbumHelper<Activity> {
    /**
     * Counts the cells of every activity that has items and a time.
     */
    @Override
    public int getMediaNum(List<Activity> list) {
        // Activities without items or a time are skipped exactly as setupList skips them, so the
        // count equals the number of cells setupList places.
        int actNum = 0;
        if (list == null) {
            return 0;
        }
        for (Activity act : list) {
            if (act != null && act.getItemList() != null && act.getActiTime() != null) {
                List<Cell> cells = buildCells(act);
                actNum += cells.size();
            }
        }
        return actNum;
    }

    @Override
    public void setupList(List<Activity> list, List<Common.Item> items) {
        AlbumListItem albumListItem = null;
        int cellsNum = 0;
        long monthStartTime = 0, albumItemEndTime = 0;
        // The last row from an earlier page becomes the starting row. items must therefore end
        // with an AlbumListItem, or the cast throws.
        int size = items.size();
        if (size > 0) {
            albumListItem = (AlbumListItem) items.get(size - 1);
            cellsNum = albumListItem.cells.size();
            monthStartTime = albumListItem.startTime;
            albumItemEndTime = albumListItem.endTime;
        }
        if (list != null) {
            // Rows before this index come from earlier calls; the cleanup pass below reaches back
            // only as far as the last of them.
            int initCount = items.size();
            for (Activity act : list) {
                if (act == null || act.getItemList() == null ||
                                                act.getActiTime() == null) continue;
                long time = act.getActiTime().getTime();
                List<Cell> cells = buildCells(act);
                int cellCount = cells.size();
                if (cellCount <= 0) {
                    continue;
                }
                // A fresh row covers the activity's whole day. For example, an activity at 15:30
                // gives a row from 00:00:00.000 to 23:59:59.999 of that day.
                if (albumListItem == null) {
                    albumListItem = new AlbumListItem(1);
                    albumListItem.startTime = startOfDay(time);
                    albumListItem.endTime = albumListItem.startTime
                            + 86400000L - 1;
                    albumListItem.cells = cells;
                    monthStartTime = albumListItem.startTime;
                    albumItemEndTime = albumListItem.endTime;
                    cellsNum = cellCount;
                    items.add(albumListItem);
                } else {
                    // When the activity falls inside the current row's day range, its cells join
                    // the row whatever the counts.
                    if (time >= monthStartTime && time <= albumItemEndTime) {
                        albumListItem.cells.addAll(cells);
                        cellsNum = albumListItem.cells.size();
                    } else if (cellCount < 4 && cellsNum < 16 && DateUtils.isSameYearAndMonth(time, albumListItem.startTime)) {
                        // A later day moves the row's end forward and its cells go first, which
                        // keeps newer media at the front. An earlier day moves the start back and
                        // its cells go last.
                        if (time > albumItemEndTime) {
                            albumListItem.endTime = startOfDay(time)
                                    + 86400000L - 1;
                            albumListItem.cells.addAll(0, cells);
                        } else {
                            albumListItem.startTime = startOfDay(time);
                            albumListItem.cells.addAll(cells);
                        }
                        cellsNum = albumListItem.cells.size();
                        monthStartTime = albumListItem.startTime;
                        albumItemEndTime = albumListItem.endTime;
                    } else {
                        // Any other case starts a new one-day row, and later activities are tested
                        // against that row.
                        albumListItem = new AlbumListItem(1);
                        albumListItem.startTime = startOfDay(time);
                        albumListItem.endTime = albumListItem.startTime
                                + 86400000L - 1;
                        albumListItem.cells = cells;
                        monthStartTime = albumListItem.startTime;
                        albumItemEndTime = albumListItem.endTime;
                        cellsNum = cellCount;
                        items.add(albumListItem);
                    }
                }
            }
            //清理一下小数目的年
            List<AlbumListItem> removeList = new ArrayList<>(1);
            // Walks from the newest row back to the last row that existed before this call. Each
            // row with fewer than 4 cells is folded into the row before it when both start in the
            // same year and that row has fewer than 16 cells, and the time range is widened to
            // match. For example, rows of 12 and 2 cells in one year become one row of 14. Because
            // the walk runs backwards, a row that just received cells can itself be folded on the
            // next step.
            int start = items.size() - 1;
            while (start >= initCount - 1 && start > 0) {
                AlbumListItem item1 = items.get(start) instanceof AlbumListItem ? (AlbumListItem) items.get(start) : null;
                AlbumListItem item2 = items.get(start - 1) instanceof AlbumListItem ? (AlbumListItem) items.get(start - 1) : null;
                if (item1 != null &&
                        item2 != null &&
                        item1.cells.size() < 4 &&
                        DateUtils.isSameYear(item1.startTime, item2.startTime) &&
                        item2.cells.size() < 16) {
                    item2.cells.addAll(item1.cells);
                    if (item1.startTime < item2.startTime) {
                        item2.startTime = item1.startTime;
                    }
                    if (item1.endTime > item2.endTime) {
                        item2.endTime = item1.endTime;
                    }
                    removeList.add(item1);
                }
                start--;
            }
            // Rows are removed only after the walk, so the indexes stay valid during it.
            items.removeAll(removeList);
        }
    }

    /**
     * Returns the cells of one activity that pass the local and type filters.
     */
    private List<Cell> buildCells(Activity act) {
        List<Cell> cells = new ArrayList<>();
        List<ActivityItem> actList = act.getItemList();
        long actId;
        long actDate;
        int cellCount = actList.size(), itemType;
        // A missing activity id is stored as 0 in the cells.
        actId = act.getActid() == null ? 0 : act.getActid();
        actDate = act.getActiTime() == null ? System.currentTimeMillis() : act.getActiTime().getTime();
        // When local media are hidden, a local activity is dropped whole before its items are
        // looked at.
        if (!showLocalMedia && ActivityMgr.isLocal(act)) {//不显示本地
            return cells;
        }
        int local = act.getLocal() == null ? 0 : act.getLocal();
        for (int i = 0; i < cellCount; i++) {
            ActivityItem item = actList.get(i);
            if (item == null) {
                continue;
            }
            itemType = item.getType() == null ? 0 : item.getType();
            // Item type 0 passes when bit 1 of type is set, and item type 1 when bit 2 is set. A
            // type of 3 keeps both, and other item types never pass.
            if (((type & 1) == 1 && itemType == 0)
                    || ((type & 2) == 2 && itemType == 1)) {
                boolean mediaLoc = ActivityMgr.isLocal(item);
                if (!showLocalMedia && mediaLoc) {
                    continue;
                }
                // The cell gets the activity's local state only when the item itself is local;
                // uploaded items get status 0. index is the position in the full item list, so it
                // counts skipped items too.
                Cell itemCell = new Cell(actId,
                        mediaLoc ? local : 0,
                        item,
                        i,
                        actDate);
                itemCell.type = itemType;
                cells.add(itemCell);
            }
        }
        return cells;
    }

    /**
     * Returns midnight at the start of the target's day, in the calendar that DateUtils provides.
     */
    private long startOfDay(long target) {
        Calendar calendar = DateUtils.calendarInstance();
        calendar.setTimeInMillis(target);
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        return calendar.getTimeInMillis();
    }
}
