/*
 * Groups a list of ParentingPregnantInfo entries with one baby record. Both are held as given, and
 * the list stays null if it is never set.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.baby.api.BabyData;

import java.io.Serializable;
import java.util.List;

public class ParentingBabyPregnantInfo implements Serializable {

    private List<ParentingPregnantInfo> list;

    private BabyData babyData;

    public List<ParentingPregnantInfo> getList() {
        return list;
    }

    public void setList(List<ParentingPregnantInfo> list) {
        this.list = list;
    }

    public BabyData getBabyData() {
        return babyData;
    }

    public void setBabyData(BabyData babyData) {
        this.babyData = babyData;
    }
}
