package com.dw.btime.dto.parenting;

import com.dw.btime.dto.idea.Question;
import com.dw.btime.dto.community.User;
import java.util.List;
import java.io.Serializable;

public class ParentingIdeaCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<User> users;

    public List<User> getUsers() {
        return users;
    }

    private Boolean showTimeline;

    public Boolean getShowTimeline() {
        return showTimeline;
    }

    private List<Question> items;

    public List<Question> getItems() {
        return items;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }
}
