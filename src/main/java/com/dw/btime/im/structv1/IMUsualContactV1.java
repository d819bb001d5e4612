package com.dw.btime.im.structv1;

import java.io.Serializable;

/**
 * A frequent contact: a user (or the service) the current user chatted with.
 */
public class IMUsualContactV1 implements Serializable {
    public long uid;
    public String relative;
    public String nickname;
    public String avatar;
    public String gender;
    public long updateTime;
    public long addTime;
    public boolean isService;
    public String logTrackInfo;
}
