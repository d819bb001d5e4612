/*
 * Holds a latitude and a longitude as nullable Doubles plus a city name; unboxing either
 * coordinate into a double throws NullPointerException if it was never set.
 */
package com.dw.btime.dto.file;

import java.io.Serializable;

public class LocationInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Double latitude;

    public Double getLatitude() {
        return latitude;
    }

    private Double longitude;

    public Double getLongitude() {
        return longitude;
    }

    private String cityName;

    public String getCityName() {
        return cityName;
    }
}
