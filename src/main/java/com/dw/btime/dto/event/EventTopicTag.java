/*
 * Serializable tag made of an Integer code and a name string, both exposed through getters only.
 */
package com.dw.btime.dto.event;

import java.io.Serializable;

public class EventTopicTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer code;

    public Integer getCode() {
        return code;
    }

    private String name;

    public String getName() {
        return name;
    }
}
