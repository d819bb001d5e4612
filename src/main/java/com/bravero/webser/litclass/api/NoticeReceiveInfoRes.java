/*
 * Response wrapping a single NoticeReceiveInfo on top of CommonRes; it is stored by reference and
 * is null until set.
 */
package com.bravero.webser.litclass.api;

import com.dw.btime.dto.litclass.NoticeReceiveInfo;
import com.bravero.webser.commons.api.CommonRes;

public class NoticeReceiveInfoRes extends CommonRes {
    private NoticeReceiveInfo info;

    public NoticeReceiveInfo getInfo() {
        return info;
    }

    public void setInfo(NoticeReceiveInfo info) {
        this.info = info;
    }

}
