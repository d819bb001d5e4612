package com.dw.btime.dto.im;

import java.io.Serializable;

public class IMMessageCollection implements Serializable {

    private static final long serialVersionUID = 1L;
}
