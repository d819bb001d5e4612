/*
 * Response extending CommonRes with a list of TeacherCardInfo and an allCount. The count is set on
 * its own, not taken from list.size(), so the two can differ.
 */
package com.bravero.webser.litclass.opt.yunEdu;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

/**
 * 教师卡信息列表返回对象
 */
public class TeacherCardInfoListRes extends CommonRes {

    private Integer allCount;

    private List<TeacherCardInfo> list;

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }

    public List<TeacherCardInfo> getList() {
        return list;
    }

    public void setList(List<TeacherCardInfo> list) {
        this.list = list;
    }
}
