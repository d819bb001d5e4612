/*
 * Response that adds one HDHabit, read through getHdHabit, to the fields of CommonRes.
 */
package com.dw.btime.dto.hardware.habit;

import com.bravero.webser.commons.api.CommonRes;

public class HDHabitRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private HDHabit hdHabit;

    public HDHabit getHdHabit() {
        return hdHabit;
    }
}
