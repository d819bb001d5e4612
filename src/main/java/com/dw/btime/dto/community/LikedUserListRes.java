/*
 * Response extending CommonRes with a list of User entries and a startId beside them.
 */
package com.dw.btime.dto.community;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class LikedUserListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Long startId;

    public Long getStartId() {
        return startId;
    }

    private List<User> list;

    public List<User> getList() {
        return list;
    }
}
