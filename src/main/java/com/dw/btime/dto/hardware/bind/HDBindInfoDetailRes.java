package com.dw.btime.dto.hardware.bind;

import com.bravero.webser.commons.api.CommonRes;

public class HDBindInfoDetailRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
