package com.dw.btime.im.structv1;

import java.io.Serializable;

/**
 * One conversation in the recent-chats list.
 */
public class IMRecordV1 implements Serializable {
    public long msgId;
    public long roomId;
    public long toUid;
    public long fromUid;
    public String title;
    public String des;
    public String avatar;
    public int read;
    /** -1 until a status is assigned, so it differs from any 0-valued code. */
    public int status = -1;
    public int contentType;
    public int size;
    public int type;
    public long updateTime;
    public int disturb;
}
