package com.dw.btime.dto.hardware.theme;

import java.io.Serializable;

public class HDThemeDetail implements Serializable {

    private static final long serialVersionUID = 1L;
}
