package com.dw.btime.dto.hardware.home;

import java.io.Serializable;

public class HDHomeSleepItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
