/*
 * A durationStart and durationEnd pair of Integers, readable through getters only and null until
 * deserialized; no ordering between the two is enforced here.
 */
package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class CourseDurationBean implements Serializable {

    private static final long serialVersionUID = 1L;

    private Integer durationStart;

    public Integer getDurationStart() {
        return durationStart;
    }

    private Integer durationEnd;

    public Integer getDurationEnd() {
        return durationEnd;
    }
}
