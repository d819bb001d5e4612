/*
 * Write-only latitude and longitude pair; values are stored as given with no range check, and
 * either may stay null.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

public class LocationInfoDTO implements Serializable {

    private static final long serialVersionUID = 1L;

    private Double latitude;

    public void setLatitude(Double latitude) {
        this.latitude = latitude;
    }

    private Double longitude;

    public void setLongitude(Double longitude) {
        this.longitude = longitude;
    }
}
