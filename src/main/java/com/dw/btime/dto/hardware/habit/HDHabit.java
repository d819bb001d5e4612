package com.dw.btime.dto.hardware.habit;

import java.io.Serializable;

public class HDHabit implements Serializable {

    private static final long serialVersionUID = 1L;
}
