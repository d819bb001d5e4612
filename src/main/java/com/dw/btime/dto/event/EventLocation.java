/*
 * Serializable place with a name and two Double coordinates, latitudeE6 and longitudeE6, each
 * readable but not set here.
 */
package com.dw.btime.dto.event;

import java.io.Serializable;

public class EventLocation implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    /**
     * Boxed Double, so a missing coordinate is null and unboxing it throws NullPointerException.
     */
    private Double latitudeE6;

    public Double getLatitudeE6() {
        return latitudeE6;
    }

    private Double longitudeE6;

    public Double getLongitudeE6() {
        return longitudeE6;
    }
}
