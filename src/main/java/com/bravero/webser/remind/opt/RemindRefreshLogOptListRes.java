/*
 * Response bean for a page of refresh log entries together with a total record count, built on
 * CommonRes.
 */
package com.bravero.webser.remind.opt;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class RemindRefreshLogOptListRes extends CommonRes {
    //重刷记录运营对象列表
    private List<RemindRefreshLogOpt> remindRefreshLogOptList;
    //重刷记录总记录数
    private Long allCount;

    public List<RemindRefreshLogOpt> getRemindRefreshLogOptList() {
        return remindRefreshLogOptList;
    }

    public void setRemindRefreshLogOptList(List<RemindRefreshLogOpt> remindRefreshLogOptList) {
        this.remindRefreshLogOptList = remindRefreshLogOptList;
    }

    public Long getAllCount() {
        return allCount;
    }

    public void setAllCount(Long allCount) {
        this.allCount = allCount;
    }
}
