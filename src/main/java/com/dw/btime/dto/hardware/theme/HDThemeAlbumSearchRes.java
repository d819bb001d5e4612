package com.dw.btime.dto.hardware.theme;

import com.bravero.webser.commons.api.CommonRes;

public class HDThemeAlbumSearchRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
