/*
 * Serializable message entry with mid, content, an Integer type and an updateTime stored as a
 * Long. IMMessageCollectionListRes holds its updateTime as a Date instead.
 */
package com.dw.btime.dto.im;

import java.io.Serializable;

public class IMMessageCollection implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long updateTime;

    public Long getUpdateTime() {
        return updateTime;
    }

    private Long mid;

    public Long getMid() {
        return mid;
    }

    private String content;

    public String getContent() {
        return content;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }
}
