/*
 * Card that pairs two text fields with a PrenatalCareData object on top of ParentingBaseCard. The
 * three fields are independent: setting one never fills or clears another, and a field that is not
 * set reads as null.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.pregnant.PrenatalCareData;

public class ParentingPregCareCard extends ParentingBaseCard{

    private String careTip;
    private String careRemind;
    private PrenatalCareData prenatalCareData;

    public String getCareTip() {
        return careTip;
    }

    public void setCareTip(String careTip) {
        this.careTip = careTip;
    }

    public String getCareRemind() {
        return careRemind;
    }

    public void setCareRemind(String careRemind) {
        this.careRemind = careRemind;
    }

    public PrenatalCareData getPrenatalCareData() {
        return prenatalCareData;
    }

    public void setPrenatalCareData(PrenatalCareData prenatalCareData) {
        this.prenatalCareData = prenatalCareData;
    }
}
