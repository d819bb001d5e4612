/*
 * Response wrapper adding a list of AssistantMilestoneStatusOptionOpt to CommonRes; the list
 * reference is kept as passed and can be null.
 */
package com.bravero.webser.parentassist.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AssistantMilestoneStatusOptionOptListRes extends CommonRes {
    private List<AssistantMilestoneStatusOptionOpt> list;

    public List<AssistantMilestoneStatusOptionOpt> getList() {
        return list;
    }

    public void setList(List<AssistantMilestoneStatusOptionOpt> list) {
        this.list = list;
    }
}
