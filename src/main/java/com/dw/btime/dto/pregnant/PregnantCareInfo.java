/*
 * An Integer cid and week with a url string; each has a getter only and is null until
 * deserialized.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;

public class PregnantCareInfo implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer cid;

    public Integer getCid() {
        return cid;
    }

    private Integer week;

    public Integer getWeek() {
        return week;
    }

    private String url;

    public String getUrl() {
        return url;
    }
}
