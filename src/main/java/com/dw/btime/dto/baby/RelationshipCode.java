/*
 * Serializable entry with an Integer id, a title, a gender string, a lang string and a separate
 * Integer code. Only id and title have setters, while gender, lang and code are readable only.
 */
package com.dw.btime.dto.baby;

import java.io.Serializable;

public class RelationshipCode implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer id;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    private String gender;

    public String getGender() {
        return gender;
    }

    private String lang;

    public String getLang() {
        return lang;
    }

    private Integer code;

    public Integer getCode() {
        return code;
    }
}
