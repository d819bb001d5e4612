/*
 * Holds one suggested band: Float low and high bounds for an Integer week. All three are boxed,
 * may be null, and are read through getters only.
 */
package com.dw.btime.dto.pregnant;

import java.io.Serializable;

public class PregnantWeightSuggestRange implements Serializable {

    private static final long serialVersionUID = 1L;

    private Float lowWeight;

    public Float getLowWeight() {
        return lowWeight;
    }

    private Float highWeight;

    public Float getHighWeight() {
        return highWeight;
    }

    private Integer week;

    public Integer getWeek() {
        return week;
    }
}
