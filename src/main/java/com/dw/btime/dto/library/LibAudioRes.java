package com.dw.btime.dto.library;

import com.bravero.webser.commons.api.CommonRes;

public class LibAudioRes extends CommonRes {

    private static final long serialVersionUID = 1L;
}
