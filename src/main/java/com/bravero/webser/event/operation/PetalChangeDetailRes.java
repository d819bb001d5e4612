/*
 * Response wrapper carrying a list of PetalChangeDetailInfo entries. The setter keeps the
 * reference it is given, so a null or empty list passes through unchanged.
 */
package com.bravero.webser.event.operation;

import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class PetalChangeDetailRes extends CommonRes {
    private List<PetalChangeDetailInfo> detailInfoList;

    public List<PetalChangeDetailInfo> getDetailInfoList() {
        return detailInfoList;
    }

    public void setDetailInfoList(List<PetalChangeDetailInfo> detailInfoList) {
        this.detailInfoList = detailInfoList;
    }
}
