package com.dw.btime.dto.baby;

import java.io.Serializable;

public class BindRelativeResult implements Serializable {

    private static final long serialVersionUID = 1L;
}
