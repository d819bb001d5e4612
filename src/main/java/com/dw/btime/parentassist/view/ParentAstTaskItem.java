/*
 * Holds a parent task for a list: id, week range, gender, status, bean count, descriptions and
 * tracking info, copied from a ParentTask. The constructor and update use identical copy rules.
 * Boxed numbers are copied only when non-null and otherwise keep their previous value (0 for a new
 * item). Strings are always overwritten, even with null. first and last are not set here.
 */
package com.dw.btime.parentassist.view;

import com.dw.btime.dto.parentassist.ParentTask;
import com.dw.btime.view.BaseItem;

public class ParentAstTaskItem extends BaseItem {
    public String logTrackInfo;
    public int taskId;
    public int startWeek;
    public int endWeek;
    public String gender;
    public String details;
    public String des;
    public int status;
    public int beans;

    public boolean first;
    public boolean last;

    /**
     * A null ParentTask leaves every field at its default.
     */
    public ParentAstTaskItem(ParentTask parentTask, int type) {
        super(type);
        if (parentTask != null) {
            logTrackInfo = parentTask.getLogTrackInfo();
            if (parentTask.getTaskId() != null) {
                taskId = parentTask.getTaskId();
            }
            if (parentTask.getStartWeek() != null) {
                startWeek = parentTask.getStartWeek();
            }
            if (parentTask.getEndWeek() != null) {
                endWeek = parentTask.getEndWeek();
            }
            gender = parentTask.getGender();
            if (parentTask.getStatus() != null) {
                status = parentTask.getStatus();
            }
            if (parentTask.getBeans() != null) {
                beans = parentTask.getBeans();
            }
            des = parentTask.getDes();
            details = parentTask.getDetails();
        }
    }
    /**
     * Refreshes the item in place with the constructor's rules; a null task changes nothing.
     */
    public void update(ParentTask parentTask) {
        if (parentTask != null) {
            logTrackInfo = parentTask.getLogTrackInfo();
            if (parentTask.getTaskId() != null) {
                taskId = parentTask.getTaskId();
            }
            if (parentTask.getStartWeek() != null) {
                startWeek = parentTask.getStartWeek();
            }
            if (parentTask.getEndWeek() != null) {
                endWeek = parentTask.getEndWeek();
            }
            gender = parentTask.getGender();
            if (parentTask.getStatus() != null) {
                status = parentTask.getStatus();
            }
            if (parentTask.getBeans() != null) {
                beans = parentTask.getBeans();
            }
            // A null description or details from the server clears the old text rather than
            // keeping it.
            des = parentTask.getDes();
            details = parentTask.getDetails();
        }
    }
}
