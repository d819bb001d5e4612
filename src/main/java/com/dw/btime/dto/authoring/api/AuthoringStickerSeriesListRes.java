package com.dw.btime.dto.authoring.api;

import com.bravero.webser.commons.api.CommonRes;

public class AuthoringStickerSeriesListRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
