/*
 * Response wrapper adding a list of AssistantMilestoneOpt to CommonRes; the list is stored by
 * reference and may be null.
 */
package com.bravero.webser.parentassist.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AssistantMilestoneOptListRes extends CommonRes {

    private List<AssistantMilestoneOpt> list;

    public List<AssistantMilestoneOpt> getList() {
        return list;
    }

    public void setList(List<AssistantMilestoneOpt> list) {
        this.list = list;
    }
}
