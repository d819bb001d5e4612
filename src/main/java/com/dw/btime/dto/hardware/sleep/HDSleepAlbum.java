package com.dw.btime.dto.hardware.sleep;

import java.io.Serializable;

public class HDSleepAlbum implements Serializable {

    private static final long serialVersionUID = 1L;
}
