/*
 * Holds the row model for a parenting-assistant task message, flattened from a MsgAssistantTask.
 * It keeps the task, its sub-items, the timeline date, the baby id and the baby avatar in public
 * fields for the view to read. babyBirth is left null here; the view computes it from year, month
 * and day and stores it back, and update clears it when that date changes.
 * updateItemCompleteStatus flips the completion flag on the shared AssistantTaskItem objects in
 * place.
 */
package com.dw.btime.usermsg.view;

import android.text.TextUtils;

import com.bravero.webser.baby.api.BabyData;
import com.dw.btime.dto.msg.MsgAssistantTask;
import com.dw.btime.dto.parentassist.AssistantTask;
import com.dw.btime.dto.parentassist.AssistantTaskItem;
import com.dw.btime.dto.parentassist.AssistantTimeline;
import com.dw.btime.module.qbb_fun.FileItem;
import com.dw.btime.view.BaseItem;

import java.util.Date;
import java.util.List;

/** 育儿助手任务消息item显示需要的内容
 * */
public class MsgParentTaskItem extends BaseItem {
    public long mid;
    /**
     * Kept so that update can tell whether the baby avatar actually changed before rebuilding
     * avatarItem.
     */
    private String avatar;
    public String title;
    public String detail;
    public String url;
    public AssistantTask assistantTask;
    public BabyData babyData;
    public Date displayDate;
    /**
     * Cached birth text written by the view; null means it must be recomputed from year, month and
     * day.
     */
    public String babyBirth;
    public int day;
    public int month;
    public int year;
    public long bid;
    public List<AssistantTaskItem> taskItems;
    public String logTrackInfo;
    public long taskId;

    /**
     * With a null msgAssistantTask nothing is set, not even mid or key.
     */
    public MsgParentTaskItem(int itemType, long mid, MsgAssistantTask msgAssistantTask) {
        super(itemType);
        if(msgAssistantTask != null){
            this.mid = mid;
            key = createKey(mid);
            title = msgAssistantTask.getTitle();
            detail = msgAssistantTask.getDetail();
            url = msgAssistantTask.getUrl();
            assistantTask = msgAssistantTask.getTask();
            babyData = msgAssistantTask.getBabyData();
            displayDate = msgAssistantTask.getDisplayDate();

            if(assistantTask != null){
                // A null task id becomes 0; the value passes through intValue() before being
                // stored in the long field.
                taskId = assistantTask.getTaskId()==null ? 0 : assistantTask.getTaskId().intValue();
                taskItems = assistantTask.getItems();

                AssistantTimeline timeline = assistantTask.getTimeline();
                if(timeline != null){
                    // Null timeline parts become 0. Without a timeline, year, month and day stay
                    // 0.
                    year = timeline.getYear() == null ? 0 : timeline.getYear();
                    month = timeline.getMonth() == null ? 0 : timeline.getMonth();
                    day = timeline.getDay() == null ? 0 : timeline.getDay();
                }

            }

            if(babyData != null){
                bid =  babyData.getBID()== null ? 0: babyData.getBID();
                avatar = babyData.getAvatar();

                // The avatar item is created only for a non-empty avatar. A value containing
                // "http" is stored as a url, and anything else goes into gsonData.
                if (!TextUtils.isEmpty(avatar)) {
                    avatarItem = new FileItem(itemType, 0, key);
                    avatarItem.fitType = 2;
                    avatarItem.isAvatar = true;
                    if (avatar != null && avatar.contains("http")) {
                        avatarItem.url = avatar;
                    } else {
                        avatarItem.gsonData = avatar;
                    }
                }
            }

        }

    }

    /**
     * Stops at the first sub-item whose id equals itemId. A completeStatus of 0 marks it complete
     * and any other value marks it incomplete; with no match nothing changes.
     */
    public void updateItemCompleteStatus(int itemId,int completeStatus){
        if(taskItems != null){
            for(AssistantTaskItem item : taskItems){
                if(item != null && item.getItemId() != null && item.getItemId() == itemId){
                    item.setComplete(completeStatus == 0);
                    return;
                }
            }
        }
    }

    /**
     * mid and key are not touched. task and babyData are overwritten even with null, but the
     * derived fields keep their old values when the new task, timeline or baby data is null.
     */
    public void update(MsgAssistantTask msgAssistantTask){
        if(msgAssistantTask != null){

            title = msgAssistantTask.getTitle();
            detail = msgAssistantTask.getDetail();
            url = msgAssistantTask.getUrl();
            assistantTask = msgAssistantTask.getTask();
            babyData = msgAssistantTask.getBabyData();
            displayDate = msgAssistantTask.getDisplayDate();

            if(assistantTask != null){
                taskId = assistantTask.getTaskId()==null ? 0 : assistantTask.getTaskId().intValue();
                taskItems = assistantTask.getItems();
                AssistantTimeline timeline = assistantTask.getTimeline();
                if(timeline != null){
                    int newYear = timeline.getYear() == null ? 0 : timeline.getYear();
                    int newMonth = timeline.getMonth() == null ? 0 : timeline.getMonth();
                    int newDay = timeline.getDay() == null ? 0 : timeline.getDay();

                    // 日期变化时需重新计算生日文案
                    if(newYear != year || newMonth != month || newDay != day){
                        babyBirth = null;
                    }
                    // The new date is stored only after the comparison, so the check above sees
                    // the previous values. For example, a month going from 3 to 4 clears
                    // babyBirth.
                    year = newYear;
                    month = newMonth;
                    day = newDay;
                }

            }

            if(babyData != null){
                bid =  babyData.getBID()== null ? 0: babyData.getBID();
                String newAvatar = babyData.getAvatar();

                // The existing avatarItem is kept unless a non-empty avatar different from the
                // stored one arrives.
                if (!TextUtils.isEmpty(newAvatar) && !TextUtils.equals(newAvatar, avatar)) {
                    avatar = newAvatar;
                    avatarItem = new FileItem(itemType, 0, key);
                    avatarItem.fitType = 2;
                    avatarItem.isAvatar = true;
                    if (avatar != null && avatar.contains("http")) {
                        avatarItem.url = avatar;
                    } else {
                        avatarItem.gsonData = avatar;
                    }
                }
            }

        }
    }

}
