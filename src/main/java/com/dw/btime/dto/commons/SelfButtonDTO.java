package com.dw.btime.dto.commons;

import java.io.Serializable;

public class SelfButtonDTO implements Serializable {

    private static final long serialVersionUID = 1L;
}
