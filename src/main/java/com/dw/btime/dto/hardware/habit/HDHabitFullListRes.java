package com.dw.btime.dto.hardware.habit;

import com.bravero.webser.commons.api.CommonRes;

public class HDHabitFullListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
