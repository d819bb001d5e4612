/*
 * Serializable wrapper around a list of UserBabyInfoTag entries; Java serialization also writes
 * the list and its elements, so those must be serializable as well.
 */
package com.bravero.webser.commons.api;

import java.io.Serializable;
import java.util.List;

public class UserAllBabyInfoTag implements Serializable{
    private List<UserBabyInfoTag> babyTagInfo;

    public List<UserBabyInfoTag> getBabyTagInfo() {
        return babyTagInfo;
    }

    public void setBabyTagInfo(List<UserBabyInfoTag> babyTagInfo) {
        this.babyTagInfo = babyTagInfo;
    }
}
