/*
 * Response built on CommonRes that carries one Topic together with a list of User entries, both
 * readable through getters only.
 */
package com.bravero.webser.forum.api;

import com.dw.btime.dto.community.User;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class NewTopicRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Topic topic;

    public Topic getTopic() {
        return topic;
    }

    /**
     * The list is returned as stored, so a caller's changes reach this response.
     */
    private List<User> userList;

    public List<User> getUserList() {
        return userList;
    }
}
