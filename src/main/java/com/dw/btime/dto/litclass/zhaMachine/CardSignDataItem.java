/*
 * Serializable item pairing an Integer type and a Long itemid with a String data payload. No
 * setters are declared, so all three are read-only here.
 */
package com.dw.btime.dto.litclass.zhaMachine;

import java.io.Serializable;

public class CardSignDataItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String data;

    public String getData() {
        return data;
    }

    private Long itemid;

    public Long getItemid() {
        return itemid;
    }
}
