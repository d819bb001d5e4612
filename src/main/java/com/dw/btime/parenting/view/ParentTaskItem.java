/*
 * List item model for one parenting task, copying a ParentingTask into plain fields. Null numbers
 * become 0 and a null complete flag becomes false. completedTime holds epoch milliseconds from
 * Date.getTime, and updateItemCompleteStatus changes completion locally without a new task.
 */
package com.dw.btime.parenting.view;

import com.dw.btime.dto.parenting.ParentingTask;
import com.dw.btime.view.BaseItem;

public class ParentTaskItem extends BaseItem {
    public String logTrackInfo;
    public long taskId;
    public long bid;
    public String des;
    public boolean isToday;
    public boolean completed;
    public long completedTime;
    public String url;
    public String icon;
    public int source;
    public String title;

    /**
     * Not set by this class and defaults to false; ParentTaskListItemView hides the date and
     * divider when it is true.
     */
    public boolean isSameDay;

    public ParentTaskItem(int itemType, ParentingTask task, boolean isToday) {
        super(itemType);
        // With a null task every field keeps its default, including isToday, even if true was
        // passed.
        if (task != null) {
            this.logTrackInfo = task.getLogTrackInfo();
            this.taskId = task.getTaskId() == null ? 0 : task.getTaskId();
            this.bid = task.getBid() == null ? 0 : task.getBid();
            this.des = task.getDes();
            this.completed = task.getComplete() == null ? false : task.getComplete();
            this.completedTime = task.getCompletedTime() == null ? 0 : task.getCompletedTime().getTime();
            this.url = task.getUrl();
            this.icon = task.getIcon();
            this.source = task.getSource() == null ? 0 : task.getSource();
            this.title = task.getTitle();

            this.isToday = isToday;
        }
    }

    /**
     * Unlike the constructor, this does not call super, and it overwrites each copied field, so
     * null strings from the task replace earlier values.
     */
    public void update(ParentingTask task, boolean isToday) {
        if (task != null) {
            this.logTrackInfo = task.getLogTrackInfo();
            this.taskId = task.getTaskId() == null ? 0 : task.getTaskId();
            this.bid = task.getBid() == null ? 0 : task.getBid();
            this.des = task.getDes();
            this.completed = task.getComplete() == null ? false : task.getComplete();
            this.completedTime = task.getCompletedTime() == null ? 0 : task.getCompletedTime().getTime();
            this.url = task.getUrl();
            this.icon = task.getIcon();
            this.source = task.getSource() == null ? 0 : task.getSource();
            this.title = task.getTitle();
            this.isToday = isToday;
        }
    }

    public void updateItemCompleteStatus(boolean isCompleted) {
        this.completed = isCompleted;
        // Only completing stamps the current time; un-completing keeps the old completedTime.
        if (isCompleted) {
            this.completedTime = System.currentTimeMillis();
        }
    }
}
