/*
 * Serializable place holder with two Integer coordinates, a free-text address and a name, each
 * paired with a getter and a setter.
 */
package com.dw.btime.dto.activity;

import java.io.Serializable;

public class LocationData implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Coordinates are whole numbers in boxed Integer, so they can be null and must be checked
     * before unboxing to int.
     */
    private Integer latitudeE6;

    public Integer getLatitudeE6() {
        return latitudeE6;
    }

    public void setLatitudeE6(Integer latitudeE6) {
        this.latitudeE6 = latitudeE6;
    }

    private Integer longitudeE6;

    public Integer getLongitudeE6() {
        return longitudeE6;
    }

    public void setLongitudeE6(Integer longitudeE6) {
        this.longitudeE6 = longitudeE6;
    }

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
}
