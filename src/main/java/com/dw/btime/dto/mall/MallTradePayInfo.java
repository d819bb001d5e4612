/*
 * One payment option: a type code, its description, a selected flag, a url and a data string. Only
 * selected has a setter.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallTradePayInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String payTypeDes;

    public String getPayTypeDes() {
        return payTypeDes;
    }

    private Boolean selected;

    /**
     * Returns the boxed Boolean, which is null until set. Using it directly in an if statement
     * unboxes it and throws NullPointerException in that case.
     */
    public Boolean isSelected() {
        return selected;
    }

    public void setSelected(Boolean selected) {
        this.selected = selected;
    }

    private String url;

    public String getUrl() {
        return url;
    }

    private String data;

    public String getData() {
        return data;
    }
}
