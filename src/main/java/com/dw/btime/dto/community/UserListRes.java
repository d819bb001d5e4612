/*
 * Response holding a list of users and a Long startId next to the fields inherited from CommonRes.
 */
package com.dw.btime.dto.community;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class UserListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    /**
     * The getter returns the stored list itself, or null.
     */
    private List<User> userList;

    public List<User> getUserList() {
        return userList;
    }

    private Long startId;

    public Long getStartId() {
        return startId;
    }
}
