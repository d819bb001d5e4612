/*
 * Response carrying one HDBindInfo beside the fields inherited from CommonRes; it stays null until
 * the setter is called.
 */
package com.dw.btime.dto.hardware.bind;

import com.bravero.webser.commons.api.CommonRes;

public class HDBindInfoRes extends CommonRes {
    private HDBindInfo hdBindInfo;

    public HDBindInfo getHdBindInfo() {
        return hdBindInfo;
    }

    public void setHdBindInfo(HDBindInfo hdBindInfo) {
        this.hdBindInfo = hdBindInfo;
    }
}
