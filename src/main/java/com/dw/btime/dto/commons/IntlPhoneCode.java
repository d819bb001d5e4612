/*
 * Read-only entry pairing a country with a phone code string, keyed by a Long id.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

public class IntlPhoneCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long id;

    public Long getId() {
        return id;
    }

    private String country;

    public String getCountry() {
        return country;
    }

    private String code;

    public String getCode() {
        return code;
    }
}
