/*
 * Serializable titled list of users; the list can be replaced through setUserList while the title
 * has only a getter.
 */
package com.dw.btime.dto.community;

import java.util.List;
import java.io.Serializable;

public class RecommendUsers implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private List<User> userList;

    public List<User> getUserList() {
        return userList;
    }

    /**
     * Stores the given list by reference, so later changes to the caller's list show through
     * getUserList; null is accepted.
     */
    public void setUserList(List<User> userList) {
        this.userList = userList;
    }
}
