/*
 * Response wrapper adding one AssistantMilestoneOpt payload to what CommonRes carries; the getter
 * returns the last reference set, or null.
 */
package com.bravero.webser.parentassist.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AssistantMilestoneOptRes extends CommonRes {

    private AssistantMilestoneOpt assistantMilestoneOpt;

    public AssistantMilestoneOpt getAssistantMilestoneOpt() {
        return assistantMilestoneOpt;
    }

    public void setAssistantMilestoneOpt(AssistantMilestoneOpt assistantMilestoneOpt) {
        this.assistantMilestoneOpt = assistantMilestoneOpt;
    }
}
