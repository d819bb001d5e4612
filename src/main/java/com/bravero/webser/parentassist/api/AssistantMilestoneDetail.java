/*
 * Groups what is needed for a milestone detail: a radar chart, a list of AssistantMilestone, a
 * list of BabyData and a current baby, plus a milestone title and an
 * AssistantRadarChartInterpretation from an external dto package. Every member is assigned and
 * returned unchanged.
 */
package com.bravero.webser.parentassist.api;

import com.dw.btime.dto.parentassist.AssistantRadarChartInterpretation;
import com.bravero.webser.baby.api.BabyData;

import java.io.Serializable;
import java.util.List;

public class AssistantMilestoneDetail implements Serializable {
    private AssistantRadarChart radar;
    private List<AssistantMilestone> milestoneList;
    /**
     * babyDataList and currentBaby are set separately, so currentBaby is not checked to be one of
     * the list's entries.
     */
    private List<BabyData> babyDataList;

    private BabyData currentBaby;
    private String milestoneTitle;
    /**
     * This external AssistantRadarChartInterpretation type is different from the
     * AssistantInterpretation class in this package.
     */
    private AssistantRadarChartInterpretation interpretation;

    public AssistantRadarChart getRadar() {
        return radar;
    }

    public void setRadar(AssistantRadarChart radar) {
        this.radar = radar;
    }

    public List<AssistantMilestone> getMilestoneList() {
        return milestoneList;
    }

    public void setMilestoneList(List<AssistantMilestone> milestoneList) {
        this.milestoneList = milestoneList;
    }

    public List<BabyData> getBabyDataList() {
        return babyDataList;
    }

    public void setBabyDataList(List<BabyData> babyDataList) {
        this.babyDataList = babyDataList;
    }

    public BabyData getCurrentBaby() {
        return currentBaby;
    }

    public void setCurrentBaby(BabyData currentBaby) {
        this.currentBaby = currentBaby;
    }

    public AssistantRadarChartInterpretation getInterpretation() {
        return interpretation;
    }

    public void setInterpretation(AssistantRadarChartInterpretation interpretation) {
        this.interpretation = interpretation;
    }

    public String getMilestoneTitle() {
        return milestoneTitle;
    }

    public void setMilestoneTitle(String milestoneTitle) {
        this.milestoneTitle = milestoneTitle;
    }
}
