/*
 * Serializable holder that pairs a BabyData with a url string and an Integer completedCount, all
 * set through plain setters.
 */
package com.bravero.webser.baby.api;

import java.io.Serializable;

@SuppressWarnings("serial")
public class BabyInfo implements Serializable {

    private BabyData babyData;
    private String url;
    /**
     * Set by the caller; nothing in this class computes it from babyData.
     */
    private Integer completedCount;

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

    public Integer getCompletedCount() {
        return completedCount;
    }

    public void setCompletedCount(Integer completedCount) {
        this.completedCount = completedCount;
    }
}
