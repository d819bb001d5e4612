/*
 * Getter-only row holding a name, an Integer type code and a data string whose format this class
 * does not define.
 */
package com.dw.btime.dto.mall.afterSale;

import java.io.Serializable;

public class RecordData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String name;

    public String getName() {
        return name;
    }

    private Integer type;

    public Integer getType() {
        return type;
    }

    private String data;

    public String getData() {
        return data;
    }
}
