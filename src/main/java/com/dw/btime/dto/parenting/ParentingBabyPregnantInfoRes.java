/*
 * A response wrapper that takes the common result fields from CommonRes and adds one
 * ParentingBabyPregnantInfo, which stays null until set.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.commons.api.CommonRes;

public class ParentingBabyPregnantInfoRes extends CommonRes {
    private ParentingBabyPregnantInfo babyPregnantInfo;

    public ParentingBabyPregnantInfo getBabyPregnantInfo() {
        return babyPregnantInfo;
    }

    public void setBabyPregnantInfo(ParentingBabyPregnantInfo babyPregnantInfo) {
        this.babyPregnantInfo = babyPregnantInfo;
    }
}
