/*
 * Keeps preDate, length and weight as Integers plus appearance, avatar and tip strings; each has a
 * getter only and is null until deserialized.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingPregnantInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * preDate is an Integer, not a Date, so no date conversion happens in this class.
     */
    private Integer preDate;

    public Integer getPreDate() {
        return preDate;
    }

    private Integer length;

    public Integer getLength() {
        return length;
    }

    private Integer weight;

    public Integer getWeight() {
        return weight;
    }

    private String appearance;

    public String getAppearance() {
        return appearance;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }

    private String tip;

    public String getTip() {
        return tip;
    }
}
