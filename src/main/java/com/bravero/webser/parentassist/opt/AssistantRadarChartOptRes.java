/*
 * Response wrapper adding one AssistantRadarChartOpt payload to what CommonRes carries; the getter
 * returns the reference last passed to the setter, or null.
 */
package com.bravero.webser.parentassist.opt;

import com.bravero.webser.commons.api.CommonRes;

public class AssistantRadarChartOptRes extends CommonRes {
    private AssistantRadarChartOpt assistantRadarChartOpt;

    public AssistantRadarChartOpt getAssistantRadarChartOpt() {
        return assistantRadarChartOpt;
    }

    public void setAssistantRadarChartOpt(AssistantRadarChartOpt assistantRadarChartOpt) {
        this.assistantRadarChartOpt = assistantRadarChartOpt;
    }
}
