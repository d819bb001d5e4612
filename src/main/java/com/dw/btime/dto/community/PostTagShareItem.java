/*
 * Serializable set of three share strings, title, des and shareIcon, each exposed through a getter
 * with no setter in the class.
 */
package com.dw.btime.dto.community;

import java.io.Serializable;

public class PostTagShareItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String shareIcon;

    public String getShareIcon() {
        return shareIcon;
    }
}
