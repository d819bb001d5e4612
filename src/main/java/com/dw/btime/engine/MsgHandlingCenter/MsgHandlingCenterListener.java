package com.dw.btime.engine.MsgHandlingCenter;

/** Told how many unread messages a sync found, and the time of the newest. */
public interface MsgHandlingCenterListener {
    void onUnreadMsgGetted(int newUnreadCount, long time);
}
