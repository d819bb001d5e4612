/*
 * Serializable country entry with an id, a name and a picture string. Each field has a plain
 * getter and setter with no checks, and the boxed id stays null until set.
 */
package com.bravero.webser.mall.api;

import java.io.Serializable;

public class CountryItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private String picture;

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }
}
