/*
 * Plain mutable holder of four values with no logic or checks: an image index, a creation time, a
 * show count for that creation time and the last show time.
 */
package com.dw.btime.view;

public class InviteCondition {
    /**
     * 上次展示的前一张图的下标
     */
    private int lastIndex;
    /**
     * 当前切换的吧的创建时间
     */
    private long actCreateTime;

    /**
     * 同一个创建时间展示过的次数
     */
    private int showCount;
    /**
     * 上次展示的时间
     */
    private long lastShowTime;

    public int getLastIndex() {
        return lastIndex;
    }

    public void setLastIndex(int lastIndex) {
        this.lastIndex = lastIndex;
    }

    public long getActCreateTime() {
        return actCreateTime;
    }

    public void setActCreateTime(long actCreateTime) {
        this.actCreateTime = actCreateTime;
    }

    public int getShowCount() {
        return showCount;
    }

    /**
     * Nothing here resets showCount when actCreateTime changes; callers keep the two in step.
     */
    public void setShowCount(int showCount) {
        this.showCount = showCount;
    }

    public long getLastShowTime() {
        return lastShowTime;
    }

    public void setLastShowTime(long lastShowTime) {
        this.lastShowTime = lastShowTime;
    }
}
