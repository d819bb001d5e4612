/*
 * Response wrapper adding a list of AssistantTimelineNodeOpt to CommonRes; the list is held by
 * reference and stays null until set.
 */
package com.bravero.webser.parentassist.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AssistantTimelineOptNodeListRes extends CommonRes {
    private List<AssistantTimelineNodeOpt> list;

    public List<AssistantTimelineNodeOpt> getList() {
        return list;
    }

    public void setList(List<AssistantTimelineNodeOpt> list) {
        this.list = list;
    }
}
