/*
 * Serializable pair of an Integer type and a data string, both read through getters only.
 */
package com.bravero.webser.commons.api;

import java.io.Serializable;

public class SearchItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String data;

    public String getData() {
        return data;
    }
}
