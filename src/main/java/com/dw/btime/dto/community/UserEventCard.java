/*
 * Extends UserBaseCard with one list of EventTopic entries, stored and returned by reference.
 */
package com.dw.btime.dto.community;

import com.bravero.webser.event.api.EventTopic;

import java.util.List;

public class UserEventCard extends UserBaseCard {
    private List<EventTopic> list;

    public List<EventTopic> getList() {
        return list;
    }

    public void setList(List<EventTopic> list) {
        this.list = list;
    }
}
