/*
 * Serializable full rebate rule holding a mid, a fee, a condition, a status and display texts. No
 * setters are declared, so every field is read-only here.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class MallFullRebateModel implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long mid;

    public Long getMid() {
        return mid;
    }

    private Long fee;

    public Long getFee() {
        return fee;
    }

    private String title;

    public String getTitle() {
        return title;
    }

    private String logTrackInfo;

    public String getLogTrackInfo() {
        return logTrackInfo;
    }

    private Integer status;

    public Integer getStatus() {
        return status;
    }

    /**
     * condition and fee are both boxed Longs, so either may be null; unbox them only after a null
     * check.
     */
    private Long condition;

    public Long getCondition() {
        return condition;
    }

    private String tag;

    public String getTag() {
        return tag;
    }

    private String des;

    public String getDes() {
        return des;
    }
}
