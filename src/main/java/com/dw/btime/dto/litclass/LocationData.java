package com.dw.btime.dto.litclass;

import java.io.Serializable;

public class LocationData implements Serializable {

    private static final long serialVersionUID = 1L;
}
