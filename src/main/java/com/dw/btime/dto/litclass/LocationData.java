/*
 * Holds a named place with its address and latitudeE6 and longitudeE6 values, all with getters and
 * setters.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class LocationData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String address;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Primitive double defaults to 0.0, so an unset coordinate cannot be told apart from a real
     * value of zero. The two strings, by contrast, start as null.
     */
    private double latitudeE6;

    public double getLatitudeE6() {
        return latitudeE6;
    }

    public void setLatitudeE6(double latitudeE6) {
        this.latitudeE6 = latitudeE6;
    }

    private double longitudeE6;

    public double getLongitudeE6() {
        return longitudeE6;
    }

    public void setLongitudeE6(double longitudeE6) {
        this.longitudeE6 = longitudeE6;
    }
}
