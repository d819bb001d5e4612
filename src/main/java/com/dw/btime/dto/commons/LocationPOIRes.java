/*
 * Response extending CommonRes with a single LocationPOIData under the name location.
 */
package com.dw.btime.dto.commons;

import com.bravero.webser.commons.api.CommonRes;

public class LocationPOIRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private LocationPOIData location;

    public LocationPOIData getLocation() {
        return location;
    }
}
