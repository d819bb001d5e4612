/*
 * Read-only verification payload: phone and area code, an Integer code, a list of
 * VerificationItemInfo entries, and a WarningInfo block that nests further warning items.
 */
package com.dw.btime.dto.cancellation;

import java.util.List;
import java.io.Serializable;

public class VerificationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String phone;

    public String getPhone() {
        return phone;
    }

    private String areaCode;

    public String getAreaCode() {
        return areaCode;
    }

    /**
     * Unlike the String code in CancelationInfo, this code is an Integer and may be null.
     */
    private Integer code;

    public Integer getCode() {
        return code;
    }

    private List<VerificationItemInfo> vierificationItemInfos;

    public List<VerificationItemInfo> getVierificationItemInfos() {
        return vierificationItemInfos;
    }

    private WarningInfo infos;

    public WarningInfo getInfos() {
        return infos;
    }
}
