/*
 * Serializable pairing of an Integer type with a text string, each with a plain getter and setter
 * and no checks.
 */
package com.bravero.webser.mall.api;

import java.io.Serializable;

public class MallCustomText implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }
}
