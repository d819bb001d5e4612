/*
 * Response that extends CommonRes with a Long startTime and a list of IMRoomUser entries; getList
 * hands back the stored list itself, not a copy.
 */
package com.dw.btime.dto.im;

import com.bravero.webser.im.api.IMRoomUser;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class IMRoomUserListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Long startTime;

    public Long getStartTime() {
        return startTime;
    }

    private List<IMRoomUser> list;

    public List<IMRoomUser> getList() {
        return list;
    }
}
