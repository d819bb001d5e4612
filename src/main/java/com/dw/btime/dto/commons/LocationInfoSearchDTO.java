/*
 * Write-only wrapper for a list of LocationInfoDTO points; the setter keeps the caller's list
 * reference, not a copy.
 */
package com.dw.btime.dto.commons;

import java.util.List;
import java.io.Serializable;

public class LocationInfoSearchDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<LocationInfoDTO> locationInfos;

    public void setLocationInfos(List<LocationInfoDTO> locationInfos) {
        this.locationInfos = locationInfos;
    }
}
