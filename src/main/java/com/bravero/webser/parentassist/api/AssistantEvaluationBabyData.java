/*
 * Pairs a BabyData object with a url string, storing and returning both references unchanged, with
 * no check that either is non-null.
 */
package com.bravero.webser.parentassist.api;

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
