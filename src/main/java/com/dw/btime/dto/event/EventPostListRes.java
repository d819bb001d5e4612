/*
 * Response holding a list of EventPost entries with separate lists of UserData and EventTopic
 * objects.
 */
package com.dw.btime.dto.event;

import com.bravero.webser.event.api.EventTopic;
import com.bravero.webser.user.api.UserData;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class EventPostListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<EventPost> list;

    public List<EventPost> getList() {
        return list;
    }

    /**
     * Users and topics sit in their own lists; nothing in this class links them to the posts, so
     * callers must match entries themselves.
     */
    private List<UserData> userList;

    public List<UserData> getUserList() {
        return userList;
    }

    private List<EventTopic> topicList;

    public List<EventTopic> getTopicList() {
        return topicList;
    }
}
