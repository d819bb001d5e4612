/*
 * One entry of a prenatal report: an Integer type, a String data value and an Integer local value,
 * each freely settable. Nothing here checks that type and data agree.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;

public class PrenatalCareReportItem implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer type;

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }

    private Integer local;

    public Integer getLocal() {
        return local;
    }

    public void setLocal(Integer local) {
        this.local = local;
    }
}
