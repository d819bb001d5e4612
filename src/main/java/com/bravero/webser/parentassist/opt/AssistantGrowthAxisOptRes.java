/*
 * Response wrapper adding one AssistantGrowthAxisOpt payload to what CommonRes carries; the getter
 * returns exactly the reference last set, or null if none was.
 */
package com.bravero.webser.parentassist.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AssistantGrowthAxisOptRes extends CommonRes {
    private AssistantGrowthAxisOpt assistantGrowthAxisOpt;

    public AssistantGrowthAxisOpt getAssistantGrowthAxisOpt() {
        return assistantGrowthAxisOpt;
    }

    public void setAssistantGrowthAxisOpt(AssistantGrowthAxisOpt assistantGrowthAxisOpt) {
        this.assistantGrowthAxisOpt = assistantGrowthAxisOpt;
    }
}
