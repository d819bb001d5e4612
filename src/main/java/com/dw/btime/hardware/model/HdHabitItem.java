/*
 * Maps a habit DTO into a list row, replacing null ids with -1 and a null type or status with the
 * IHDHabit defaults. The divider and last flags are layout state that callers set; update never
 * changes them.
 */
package com.dw.btime.hardware.model;

import com.dw.btime.dto.hardware.habit.HDHabit;
import com.dw.btime.dto.hardware.habit.IHDHabit;
import com.dw.btime.view.BaseItem;

public class HdHabitItem extends BaseItem{
    private long id;
    private String content;
    /**
     * This is separate from the view type passed to super. getType and setType in this class read
     * and write this field.
     */
    private int type;
    private long uid;
    private long hdUid;
    private int status;
    private boolean divider;
    private boolean last;

    public HdHabitItem(int type, HDHabit habit) {
        super(type);
        update(habit);
    }

    public void update(HDHabit habit) {
        // A null habit leaves every field unchanged.
        if (habit == null) {
            return;
        }
        // id, uid and hdUid each become -1 when the DTO value is null, so -1 marks a missing id.
        this.id = habit.getId() == null ? -1 : habit.getId();
        this.content = habit.getContent();
        // Falls back to IHDHabit.HabitType.DEFAULT when the DTO gives no type.
        this.type = habit.getType() == null ? IHDHabit.HabitType.DEFAULT : habit.getType();
        this.uid = habit.getUid() == null ? -1 : habit.getUid();
        this.hdUid = habit.getHdUid() == null ? -1 : habit.getHdUid();
        // A null status falls back to IHDHabit.HabitStatus.NORMAL in the same way.
        this.status = habit.getStatus() == null ? IHDHabit.HabitStatus.NORMAL : habit.getStatus();
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getUid() {
        return uid;
    }

    public void setUid(long uid) {
        this.uid = uid;
    }

    public long getHdUid() {
        return hdUid;
    }

    public void setHdUid(long hdUid) {
        this.hdUid = hdUid;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public boolean isDivider() {
        return divider;
    }

    public void setDivider(boolean divider) {
        this.divider = divider;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }
}
