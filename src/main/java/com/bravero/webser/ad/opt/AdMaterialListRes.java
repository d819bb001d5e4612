/*
 * Response type that adds a list of AdMaterial entries to what CommonRes carries, with a plain
 * getter and setter for it.
 */
package com.bravero.webser.ad.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AdMaterialListRes extends CommonRes {
    private static final long serialVersionUID = 1L;

    private List<AdMaterial> adMaterialList;

    public List<AdMaterial> getAdMaterialList() { return adMaterialList; }

    public void setAdMaterialList(List<AdMaterial> adMaterialList) { this.adMaterialList = adMaterialList; }
}
