/*
 * Serializable tag entry with a tagName, an Integer tagId and an Integer num. Each is read-only
 * here and null when absent.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallCommentTag implements Serializable {

    private static final long serialVersionUID = 1L;

    private String tagName;

    public String getTagName() {
        return tagName;
    }

    private Integer num;

    public Integer getNum() {
        return num;
    }

    private Integer tagId;

    public Integer getTagId() {
        return tagId;
    }
}
