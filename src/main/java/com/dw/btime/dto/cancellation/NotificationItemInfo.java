/*
 * One notification entry with a numeric type, a des text and a title, all exposed through getters
 * only.
 */
package com.dw.btime.dto.cancellation;

import java.io.Serializable;

public class NotificationItemInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    /**
     * Boxed, so it may be null; unboxing it to int then throws.
     */
    private Integer type;

    public Integer getType() {
        return type;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String title;

    public String getTitle() {
        return title;
    }
}
