/*
 * Serializable detail bundle for a pregnancy view: fetus data plus a list of checkup reminder
 * items and a list of assist items.
 */
package com.bravero.webser.pregnant.opt;

import com.bravero.webser.pregnant.api.FetusInfo;
import com.bravero.webser.pregnant.api.PregnantRemindItem;

import java.io.Serializable;
import java.util.List;

/**
 * 孕期信息详情实体类
 */
@SuppressWarnings("serial")
public class PregnantInfoDetail implements Serializable {

    /**
     * No field is copied or checked: each getter hands back the very object or list given to the
     * setter, so a change to a returned list is seen by every holder of this object.
     */
    private FetusInfo fetusinfo;//胎儿信息
    private List<PregnantRemindItem> remindList;//检查提醒项目列表
    private List<PregnantAssistItem> itemList;//帮助项目列表

    public FetusInfo getFetusinfo() {
        return fetusinfo;
    }

    public void setFetusinfo(FetusInfo fetusinfo) {
        this.fetusinfo = fetusinfo;
    }

    public List<PregnantRemindItem> getRemindList() {
        return remindList;
    }

    public void setRemindList(List<PregnantRemindItem> remindList) {
        this.remindList = remindList;
    }

    public List<PregnantAssistItem> getItemList() {
        return itemList;
    }

    public void setItemList(List<PregnantAssistItem> itemList) {
        this.itemList = itemList;
    }
}
