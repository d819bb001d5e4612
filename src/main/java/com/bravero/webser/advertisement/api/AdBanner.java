/*
 * Serializable banner description: an Integer id and size, a picture, a name, a destination URL,
 * and an extType Integer paired with an extInfo string. Every field has a getter but no setter or
 * constructor, so all stay null unless deserialization or another reflective tool fills them.
 * Because the numbers are boxed, callers must check them for null before unboxing.
 */
package com.bravero.webser.advertisement.api;

import java.io.Serializable;

public class AdBanner implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    public Integer getId() {
        return id;
    }

    private Integer size;

    public Integer getSize() {
        return size;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }

    private Integer extType;

    public Integer getExtType() {
        return extType;
    }

    private String extInfo;

    public String getExtInfo() {
        return extInfo;
    }

    private String name;

    public String getName() {
        return name;
    }

    private String desUrl;

    public String getDesUrl() {
        return desUrl;
    }
}
