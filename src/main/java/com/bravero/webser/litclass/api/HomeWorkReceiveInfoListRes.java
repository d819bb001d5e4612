/*
 * Response that wraps a list of HomeWorkReceiveInfo on top of CommonRes. The list reference is
 * stored and returned as is, and is null until set.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.HomeWorkReceiveInfo;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class HomeWorkReceiveInfoListRes extends CommonRes {
    private List<HomeWorkReceiveInfo> infos;

    public List<HomeWorkReceiveInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<HomeWorkReceiveInfo> infos) {
        this.infos = infos;
    }
}
