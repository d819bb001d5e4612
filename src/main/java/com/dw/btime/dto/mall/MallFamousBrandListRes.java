/*
 * Response body that extends CommonRes with an ArrayList of MallFamousBrand entries; setter and
 * getter pass the list through without copying.
 */
package com.dw.btime.dto.mall;

import com.bravero.webser.mall.api.MallFamousBrand;
import com.bravero.webser.commons.api.CommonRes;

import java.util.ArrayList;

public class MallFamousBrandListRes extends CommonRes {
    private ArrayList<MallFamousBrand> list;

    public void setList(ArrayList<MallFamousBrand> list) {
        this.list = list;
    }

    public ArrayList<MallFamousBrand> getList() {
        return list;
    }

}
