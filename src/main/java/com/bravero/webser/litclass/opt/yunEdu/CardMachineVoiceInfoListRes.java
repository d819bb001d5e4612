/*
 * Response extending CommonRes with a list of CardMachineVoiceInfo entries; the setter keeps the
 * caller's list itself, so later edits to that list show here.
 */
package com.bravero.webser.litclass.opt.yunEdu;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * 考勤机语音列表
 */
public class CardMachineVoiceInfoListRes extends CommonRes {

    private List<CardMachineVoiceInfo> list;

    public List<CardMachineVoiceInfo> getList() {
        return list;
    }

    public void setList(List<CardMachineVoiceInfo> list) {
        this.list = list;
    }

}
