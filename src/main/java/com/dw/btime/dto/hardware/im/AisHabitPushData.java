/*
 * Serializable wrapper holding a list of AisHabitData. setList stores the caller's list reference,
 * so later changes to that list show through.
 */
package com.dw.btime.dto.hardware.im;

import java.util.List;
import java.io.Serializable;

public class AisHabitPushData implements Serializable {

    private static final long serialVersionUID = 1L;

    private List<AisHabitData> list;

    public void setList(List<AisHabitData> list) {
        this.list = list;
    }
}
