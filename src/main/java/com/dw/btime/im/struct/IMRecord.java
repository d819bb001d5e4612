/*
 * Public-field record of one conversation entry, with peer ids, title, avatar, read and update
 * data.
 */
package com.dw.btime.im.struct;

import java.io.Serializable;

public class IMRecord implements Serializable{
	public long msgId;
    public long roomId;
    public long toUid;
    public long fromUid;
    public String title;
    public String des;
    public String avatar;
    public int read;
    /**
     * Starts at -1, which sets it apart from any zero default.
     */
    public int status = -1;
    public int contentType;
    public int size;
    public int type;
    public long updateTime;
    public int disturb;
}
