package com.dw.btime.dto.img.book;

import java.io.Serializable;

public class TextProperties implements Serializable {

    private static final long serialVersionUID = 1L;
}
