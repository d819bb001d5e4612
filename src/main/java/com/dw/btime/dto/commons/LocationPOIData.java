/*
 * Holds one poiCode string, readable only and null until assigned.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

public class LocationPOIData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String poiCode;

    public String getPoiCode() {
        return poiCode;
    }
}
