/*
 * Response carrying a HomeWorkSubmitData and a HomeWorkRemarkData beside the CommonRes fields. The
 * two are set separately, so either may be null while the other is present.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.HomeWorkRemarkData;
import com.dw.btime.dto.litclass.HomeWorkSubmitData;
import com.bravero.webser.commons.api.CommonRes;

public class HomeWorkSubmitDataRes extends CommonRes {
    private HomeWorkSubmitData data;
    private HomeWorkRemarkData remarkData;

    public HomeWorkSubmitData getData() {
        return data;
    }

    public void setData(HomeWorkSubmitData data) {
        this.data = data;
    }

    public HomeWorkRemarkData getRemarkData() {
        return remarkData;
    }

    public void setRemarkData(HomeWorkRemarkData remarkData) {
        this.remarkData = remarkData;
    }

}
