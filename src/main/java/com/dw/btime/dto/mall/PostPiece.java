/*
 * Mutable piece of a post: a data string plus an Integer type code. This class defines no link
 * between the type and how the data is read.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class PostPiece implements Serializable {

    private static final long serialVersionUID = 1L;

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
