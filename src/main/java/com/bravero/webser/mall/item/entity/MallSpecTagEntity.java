/*
 * Pairs a name with an Integer code in a serializable bean; the code is boxed, so it can be null,
 * and unboxing it then throws NullPointerException.
 */
package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

public class MallSpecTagEntity implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    private Integer code;

    public Integer getCode() {
        return code;
    }

    public void setCode(Integer code) {
        this.code = code;
    }
}
