/*
 * Serializable label made of a name and a bgColor string, both exposed through getters only.
 */
package com.dw.btime.dto.event;

import java.io.Serializable;

public class EventRewardTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    private String bgColor;

    public String getBgColor() {
        return bgColor;
    }
}
