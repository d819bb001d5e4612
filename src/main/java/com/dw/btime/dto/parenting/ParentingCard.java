/*
 * A card's index, Integer type and String data payload. Only data has a setter, so the payload can
 * be replaced after the card is filled while index and type stay fixed.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingCard implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cardIndex;

    public Integer getCardIndex() {
        return cardIndex;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
