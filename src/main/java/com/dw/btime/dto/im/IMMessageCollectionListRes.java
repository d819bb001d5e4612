package com.dw.btime.dto.im;

import com.bravero.webser.commons.api.CommonRes;

public class IMMessageCollectionListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
