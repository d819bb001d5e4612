/*
 * Write-only holder for a cancellation request: a code, a WarningItemInfo list, and a phone number
 * kept apart from its area code; every field has a setter and none a getter.
 */
package com.dw.btime.dto.cancellation;

import java.util.List;
import java.io.Serializable;

public class CancelationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private String code;

    public void setCode(String code) {
        this.code = code;
    }

    private List<WarningItemInfo> activityInfos;

    /**
     * Keeps the list reference passed in, not a copy, so later changes to that list show through
     * here.
     */
    public void setActivityInfos(List<WarningItemInfo> activityInfos) {
        this.activityInfos = activityInfos;
    }

    private String phone;

    public void setPhone(String phone) {
        this.phone = phone;
    }

    private String areaCode;

    public void setAreaCode(String areaCode) {
        this.areaCode = areaCode;
    }
}
