package com.dw.btime.dto.hardware.common;

import java.io.Serializable;

public class HDVersionInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
