/*
 * Response wrapper holding a single selfRankInfo entry kept apart from the rankShowInfoList. The
 * two are set separately, so either may stay null while the other is filled.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class RankingListRes extends CommonRes {
    private RankShowInfo selfRankInfo;
    private List<RankShowInfo> rankShowInfoList;

    public RankShowInfo getSelfRankInfo() {
        return selfRankInfo;
    }

    public void setSelfRankInfo(RankShowInfo selfRankInfo) {
        this.selfRankInfo = selfRankInfo;
    }

    public List<RankShowInfo> getRankShowInfoList() {
        return rankShowInfoList;
    }

    public void setRankShowInfoList(List<RankShowInfo> rankShowInfoList) {
        this.rankShowInfoList = rankShowInfoList;
    }
}
