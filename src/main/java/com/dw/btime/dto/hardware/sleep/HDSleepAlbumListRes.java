package com.dw.btime.dto.hardware.sleep;

import com.bravero.webser.commons.api.CommonRes;

public class HDSleepAlbumListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
