/*
 * Read-only profile built around a User: a brand number, interaction and read counts, introduction
 * and background strings, and a logTrackInfo string.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class BrandUser implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer brand;

    public Integer getBrand() {
        return brand;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private User user;

    public User getUser() {
        return user;
    }

    /**
     * Counts are boxed Integers and may be null, so adding or comparing them needs a null check
     * first.
     */
    private Integer interactionNum;

    public Integer getInteractionNum() {
        return interactionNum;
    }

    private Integer readNum;

    public Integer getReadNum() {
        return readNum;
    }

    private String introduction;

    public String getIntroduction() {
        return introduction;
    }

    private String background;

    public String getBackground() {
        return background;
    }
}
