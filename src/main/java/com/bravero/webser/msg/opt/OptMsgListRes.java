/*
 * Response extending CommonRes that returns operation messages with their click and view counters
 * attached, as OptMsgWithStaticsData entries, alongside a count.
 */
package com.bravero.webser.msg.opt;

import com.bravero.webser.commons.api.CommonRes;
import com.bravero.webser.msg.model.OptMsgWithStaticsData;

import java.util.List;

public class OptMsgListRes extends CommonRes {
    /**
     * Set on its own; nothing here keeps it equal to the list's size.
     */
    private Integer count;
    private List<OptMsgWithStaticsData> optMsgWithStaticsDataList;

    public List<OptMsgWithStaticsData> getOptMsgWithStaticsDataList() {
        return optMsgWithStaticsDataList;
    }

    public void setOptMsgWithStaticsDataList(List<OptMsgWithStaticsData> optMsgWithStaticsDataList) {
        this.optMsgWithStaticsDataList = optMsgWithStaticsDataList;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
