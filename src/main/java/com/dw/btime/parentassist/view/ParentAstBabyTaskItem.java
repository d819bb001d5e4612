/*
 * Holds one entry of a baby's task timeline, flattened from an AssistantTaskItem and its parent
 * AssistantTask, including the timeline date. The constructor and update apply the same copy
 * rules, so update refreshes an item in place. Both do nothing unless both arguments are non-null.
 * updateItemCompleteStatus sets the completion flag for a matching item id. isSameDay and
 * isShowDivider are not set here.
 */
package com.dw.btime.parentassist.view;

import com.dw.btime.dto.parentassist.AssistantTask;
import com.dw.btime.dto.parentassist.AssistantTaskItem;
import com.dw.btime.dto.parentassist.AssistantTimeline;
import com.dw.btime.view.BaseItem;

public class ParentAstBabyTaskItem extends BaseItem {
    public int tid;
    public int taskId;
    public int status;
    public int year;
    public int month;
    public int day;
    public boolean complete;
    public String des;
    public int itemId;
    public String moreInfo;
    public String title;
    public String url;
    public String logTrackInfo;
    public boolean isSameDay;
    /**
     * Read by ParentAstBabyTaskListItemView.setInfo to decide whether the dot, date and left line
     * are shown.
     */
    public boolean isShowDivider;

    public ParentAstBabyTaskItem(int type, AssistantTaskItem taskItem, AssistantTask task) {
        super(type);
        if (taskItem != null && task != null) {
            // Copied even when null, unlike the fields below, which are written only when the
            // source value is present.
            logTrackInfo = taskItem.getLogTrackInfo();
            if (taskItem.getComplete() != null) {
                complete = taskItem.getComplete();
            }
            if (taskItem.getDes() != null) {
                des = taskItem.getDes();
            }
            if (taskItem.getItemId() != null) {
                itemId = taskItem.getItemId();
            }
            if (taskItem.getMoreInfo() != null) {
                moreInfo = taskItem.getMoreInfo();
            }
            if (taskItem.getTitle() != null) {
                title = taskItem.getTitle();
            }
            if (taskItem.getUrl() != null) {
                url = taskItem.getUrl();
            }
            // A null status maps to 0.
            status = taskItem.getStatus() == null ? 0 : taskItem.getStatus();

            // A missing timeline leaves tid and the date fields untouched (0 in a new item). A
            // null part of a present timeline becomes 0.
            if (task.getTimeline() != null) {
                AssistantTimeline timeline = task.getTimeline();
                tid = timeline.getTid() == null ? 0 : timeline.getTid();
                year = timeline.getYear() == null ? 0 : timeline.getYear();
                month = timeline.getMonth() == null ? 0 : timeline.getMonth();
                day = timeline.getDay() == null ? 0 : timeline.getDay();
            }
            if (task.getTaskId() != null) {
                taskId = task.getTaskId();
            }
        }
    }

    /**
     * Same rules as the constructor. Boxed flags and strings that come back null keep their old
     * values instead of being cleared, while a null status or null timeline part resets to 0.
     */
    public void update(AssistantTaskItem taskItem, AssistantTask task){
        if (taskItem != null && task != null) {
            // Replaced even with null, so an update can clear the tracking info.
            logTrackInfo = taskItem.getLogTrackInfo();
            if (taskItem.getComplete() != null) {
                complete = taskItem.getComplete();
            }
            if (taskItem.getDes() != null) {
                des = taskItem.getDes();
            }
            if (taskItem.getItemId() != null) {
                itemId = taskItem.getItemId();
            }
            if (taskItem.getMoreInfo() != null) {
                moreInfo = taskItem.getMoreInfo();
            }
            if (taskItem.getTitle() != null) {
                title = taskItem.getTitle();
            }
            if (taskItem.getUrl() != null) {
                url = taskItem.getUrl();
            }
            status = taskItem.getStatus() == null ? 0 : taskItem.getStatus();

            if (task.getTimeline() != null) {
                AssistantTimeline timeline = task.getTimeline();
                tid = timeline.getTid() == null ? 0 : timeline.getTid();
                year = timeline.getYear() == null ? 0 : timeline.getYear();
                month = timeline.getMonth() == null ? 0 : timeline.getMonth();
                day = timeline.getDay() == null ? 0 : timeline.getDay();
            }
            if (task.getTaskId() != null) {
                taskId = task.getTaskId();
            }
        }
    }

    /**
     * Applies only to the matching itemId. Status 0 means complete and any other value incomplete.
     * For example, on item 42, (42, 0) sets complete true, (42, 1) sets it false, and (7, 0)
     * changes nothing.
     */
    public void updateItemCompleteStatus(int itemId, int status){
        if (this.itemId == itemId){
            complete = status == 0;
        }
    }
}
