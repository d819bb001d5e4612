/*
 * Response that splits BabyData entries into a selected list and an unselected list on top of
 * CommonRes. The two lists are set independently, so nothing here stops one entry appearing in
 * both lists or either list being null.
 */
package com.dw.btime.dto.parenting;

import com.bravero.webser.baby.api.BabyData;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class ParentingHomepageBabyListRes extends CommonRes{

    private List<BabyData> selectedList;
    private List<BabyData> unSelectedList;

    public List<BabyData> getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(List<BabyData> selectedList) {
        this.selectedList = selectedList;
    }

    public List<BabyData> getUnSelectedList() {
        return unSelectedList;
    }

    public void setUnSelectedList(List<BabyData> unSelectedList) {
        this.unSelectedList = unSelectedList;
    }
}
