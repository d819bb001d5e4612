package com.dw.btime.dto.authoring.api;

import java.io.Serializable;

public class AuthoringStickerSeries implements Serializable {

    private static final long serialVersionUID = 1L;
}
