/*
 * Extends CommonRes with BabyData entries and LitClass entries. The baby list is typed as
 * ArrayList, so no other List implementation can be assigned to it.
 */
package com.dw.btime.dto.litclass;

import com.bravero.webser.baby.api.BabyData;
import java.util.ArrayList;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class LitClassAndBabyListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private ArrayList<BabyData> babyDatas;

    public ArrayList<BabyData> getBabyDatas() {
        return babyDatas;
    }

    private List<LitClass> litClasses;

    public List<LitClass> getLitClasses() {
        return litClasses;
    }
}
