/*
 * Holds the data for one task row, built from a ParentingTaskProItem DTO. update copies the DTO's
 * fields, turning null numbers into 0, and updateItemCompleteStatus changes the completion state
 * locally. mBirth, source, isSameDay and isForFirst are never set in this class, so whoever builds
 * the list must assign them before the holder binds the item.
 */
package com.dw.btime.parentingtaskpro.view;

import com.dw.btime.dto.parenting.parentingtaskpro.ParentingTaskProItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;

public class ParentingTaskProListItem extends BaseItem {

    public long taskId;
    public long bid;
    public String des;
    public boolean completed;
    public String url;
    public String icon;
    public String title;
    public long completedTime;
    public String logTrackInfo;
    public Date mBirth;
    public boolean isToday;
    public int source;
    public boolean isSameDay;
    public boolean isForFirst = false;

    public ParentingTaskProListItem(int itemType, ParentingTaskProItem parentingTaskProItem, boolean today) {
        super(itemType);
        update(parentingTaskProItem, today);
    }

    public void updateItemCompleteStatus(boolean complete) {
        completed = complete;
        // Only marking a task complete stamps the current time; unmarking it leaves the old
        // completedTime in place.
        if (complete) {
            completedTime = System.currentTimeMillis();
        }
    }

    public void update(ParentingTaskProItem parentingTaskProItem, boolean isToday) {
        // A null DTO leaves every field at its default or previous value.
        if (parentingTaskProItem != null) {
            logTrackInfo = parentingTaskProItem.getLogTrackInfo();
            taskId = parentingTaskProItem.getTaskId() == null ? 0L : parentingTaskProItem.getTaskId();
            bid = parentingTaskProItem.getBid() == null ? 0L : parentingTaskProItem.getBid();
            // des and title both receive the DTO's title.
            des = parentingTaskProItem.getTitle();
            // A null status keeps the previous completed value instead of resetting it to false.
            if (parentingTaskProItem.getCompleteStatus() != null) {
                // Status 1 means completed, and any other non-null value means not completed.
                completed = parentingTaskProItem.getCompleteStatus() == 1;
            }
            completedTime = parentingTaskProItem.getCompletedTime() == null ? 0L : parentingTaskProItem.getCompletedTime().getTime();
            url = parentingTaskProItem.getUrl();
            icon = parentingTaskProItem.getIcon();
            title = parentingTaskProItem.getTitle();
            this.isToday = isToday;
        }
    }
}
