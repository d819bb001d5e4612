/*
 * Response extending CommonRes with a list of LocationInfo entries; the getter returns the stored
 * list itself.
 */
package com.dw.btime.dto.commons;

import com.dw.btime.dto.file.LocationInfo;
import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class LocationInfoRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<LocationInfo> locationInfos;

    public List<LocationInfo> getLocationInfos() {
        return locationInfos;
    }
}
