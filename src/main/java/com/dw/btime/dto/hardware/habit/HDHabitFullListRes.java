/*
 * Response that carries two lists on top of CommonRes. customList holds single HDHabit entries and
 * can also be set. list holds per-week HDHabitData groups and is read-only.
 */
package com.dw.btime.dto.hardware.habit;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class HDHabitFullListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<HDHabit> customList;

    public List<HDHabit> getCustomList() {
        return customList;
    }

    public void setCustomList(List<HDHabit> customList) {
        this.customList = customList;
    }

    private List<HDHabitData> list;

    public List<HDHabitData> getList() {
        return list;
    }
}
