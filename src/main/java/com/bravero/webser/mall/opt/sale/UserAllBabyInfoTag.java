/*
 * Serializable wrapper around a list of BabyInfoTag records; the list reference is passed through
 * unchanged.
 */
package com.bravero.webser.mall.opt.sale;

import java.io.Serializable;
import java.util.List;

public class UserAllBabyInfoTag implements Serializable{

    @SuppressWarnings("unused")
    private List<BabyInfoTag> babyTagInfo;

    public List<BabyInfoTag> getBabyTagInfo() {
        return babyTagInfo;
    }

    public void setBabyTagInfo(List<BabyInfoTag> babyTagInfo) {
        this.babyTagInfo = babyTagInfo;
    }

}
