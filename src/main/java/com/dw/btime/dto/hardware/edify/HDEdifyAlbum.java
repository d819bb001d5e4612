package com.dw.btime.dto.hardware.edify;

import java.io.Serializable;

public class HDEdifyAlbum implements Serializable {

    private static final long serialVersionUID = 1L;
}
