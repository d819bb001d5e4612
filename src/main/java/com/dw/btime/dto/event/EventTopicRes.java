/*
 * Response holding one EventTopic, a list of EventPost entries and a list of UserData.
 */
package com.dw.btime.dto.event;

import com.bravero.webser.event.api.EventTopic;
import com.bravero.webser.user.api.UserData;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class EventTopicRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private EventTopic topic;

    public EventTopic getTopic() {
        return topic;
    }

    /**
     * Each list getter returns the stored list itself, or null when none was set.
     */
    private List<EventPost> postList;

    public List<EventPost> getPostList() {
        return postList;
    }

    private List<UserData> userList;

    public List<UserData> getUserList() {
        return userList;
    }
}
