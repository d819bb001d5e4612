/*
 * Response extending CommonRes with a list of CardMachineInfo entries, held by reference and null
 * until the setter is called.
 */
package com.bravero.webser.litclass.opt.yunEdu;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * 考勤机信息列表
 */
public class CardMachineInfoListRes extends CommonRes {

    private List<CardMachineInfo> list;

    public List<CardMachineInfo> getList() {
        return list;
    }

    public void setList(List<CardMachineInfo> list) {
        this.list = list;
    }

}
