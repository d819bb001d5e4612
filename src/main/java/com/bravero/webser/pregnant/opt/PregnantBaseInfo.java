/*
 * Read-only serializable record with nine fields, each exposed only through a getter. No setter or
 * constructor assigns anything here, so a fresh instance returns null from every getter. The boxed
 * Integer fields need a null check before unboxing.
 */
package com.bravero.webser.pregnant.opt;

import java.io.Serializable;

public class PregnantBaseInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * assistItems and remindItems are plain Strings, and any structure inside them is not parsed
     * in this class.
     */
    private String assistItems;

    public String getAssistItems() {
        return assistItems;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    private String tinyAvatar;

    public String getTinyAvatar() {
        return tinyAvatar;
    }

    private Integer crLength;

    public Integer getCrLength() {
        return crLength;
    }

    private Integer id;

    public Integer getId() {
        return id;
    }

    private Integer preDate;

    public Integer getPreDate() {
        return preDate;
    }

    private String remindItems;

    public String getRemindItems() {
        return remindItems;
    }

    private String tip;

    public String getTip() {
        return tip;
    }

    private Integer weight;

    public Integer getWeight() {
        return weight;
    }
}
