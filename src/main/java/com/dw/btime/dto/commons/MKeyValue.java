/*
 * Read-only pair of a String key and a String value; neither is checked for null.
 */
package com.dw.btime.dto.commons;

import java.io.Serializable;

public class MKeyValue implements Serializable {

    private static final long serialVersionUID = 1L;

    private String key;

    public String getKey() {
        return key;
    }

    private String value;

    public String getValue() {
        return value;
    }
}
