/*
 * CommonRes response that carries one mutable string value alongside the shared status fields.
 */
package com.bravero.webser.commons.api;

public class StringRes extends CommonRes {
    private String value;

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
