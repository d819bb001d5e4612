package com.dw.btime.dto.hardware.audio;

import java.io.Serializable;

public class HDAudioFull implements Serializable {

    private static final long serialVersionUID = 1L;
}
