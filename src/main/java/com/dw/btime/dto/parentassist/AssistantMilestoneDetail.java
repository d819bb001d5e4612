/*
 * Serializable bundle for a milestone view. It holds a radar chart reference and its
 * interpretation, the milestone list, a list of babies with the currently selected one, and a
 * title. Both the milestone detail response and the quiz detail response nest one of these.
 */
package com.dw.btime.dto.parentassist;

import com.bravero.webser.parentassist.api.AssistantMilestone;
import com.bravero.webser.baby.api.BabyData;

import java.io.Serializable;
import java.util.List;

public class AssistantMilestoneDetail implements Serializable{
    /**
     * The radar chart object carries only an rcId and its help text, while the interpretation of
     * the chart is held in its own field.
     */
    private AssistantRadarChart radar;
    private List<AssistantMilestone> milestoneList;
    private List<BabyData> babyDataList;
    /**
     * currentBaby is a separate reference from babyDataList. Nothing here checks that it is one of
     * the babies in that list, or that it is non-null whenever the list has entries.
     */
    private BabyData currentBaby;
    private AssistantRadarChartInterpretation interpretation;
    private String milestoneTitle;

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
