/*
 * Mutable three-level place name: province, city and district strings, each with a getter and
 * setter and each null until set.
 */
package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class Location implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * The three levels are independent; setting city neither clears nor checks district, so
     * mismatched combinations are possible.
     */
    private String province;

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    private String city;

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    private String district;

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }
}
