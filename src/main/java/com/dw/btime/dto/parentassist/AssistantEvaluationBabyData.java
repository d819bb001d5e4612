/*
 * Serializable pair of one baby's data and a URL; the quiz detail response holds a list of these
 * in its babyDataList.
 */
package com.dw.btime.dto.parentassist;

import com.bravero.webser.baby.api.BabyData;

import java.io.Serializable;

public class AssistantEvaluationBabyData implements Serializable {

    private BabyData babyData;
    private String url;

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
