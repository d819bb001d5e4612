/*
 * Response wrapping a list of NoticeReceiveInfo on top of CommonRes. The list reference is kept as
 * given and is null until set.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.bravero.webser.commons.api.CommonRes;

import java.util.List;

public class NoticeReceiveInfoListRes extends CommonRes {
    private List<NoticeReceiveInfo> infos;

    public List<NoticeReceiveInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<NoticeReceiveInfo> infos) {
        this.infos = infos;
    }

}
