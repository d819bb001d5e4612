package com.dw.btime.dto.hardware.bind;

import java.io.Serializable;

public class HDBindInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
