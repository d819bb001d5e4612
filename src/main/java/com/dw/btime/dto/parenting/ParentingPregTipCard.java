/*
 * Pregnancy tip card that combines a FetusInfo object with a list of ParentingTool entries over
 * the ParentingBaseCard fields; both are stored as passed and may be null.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.pregnant.api.FetusInfo;

import java.util.List;

public class ParentingPregTipCard extends ParentingBaseCard{

    private List<ParentingTool> toolList;
    private FetusInfo fetusInfo;

    public FetusInfo getFetusInfo() {
        return fetusInfo;
    }

    public void setFetusInfo(FetusInfo fetusInfo) {
        this.fetusInfo = fetusInfo;
    }

    public List<ParentingTool> getToolList() {
        return toolList;
    }

    public void setToolList(List<ParentingTool> toolList) {
        this.toolList = toolList;
    }
}
