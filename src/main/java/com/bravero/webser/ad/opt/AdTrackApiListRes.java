/*
 * Response type carrying a list of AdTrackApi entries and an allCount value on top of CommonRes.
 */
package com.bravero.webser.ad.opt;

import com.dw.btime.dto.ad.AdTrackApi;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class AdTrackApiListRes extends CommonRes{

    private List<AdTrackApi> adTrackApiList;

    /**
     * Set separately from the list; it stays null until set and need not match the list's size.
     */
    private Integer allCount;

    public List<AdTrackApi> getAdTrackApiList() {
        return adTrackApiList;
    }

    public void setAdTrackApiList(List<AdTrackApi> adTrackApiList) {
        this.adTrackApiList = adTrackApiList;
    }

    public Integer getAllCount() {
        return allCount;
    }

    public void setAllCount(Integer allCount) {
        this.allCount = allCount;
    }
}
