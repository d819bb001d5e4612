package com.dw.btime.dto.msg;

import java.io.Serializable;

public class MsgGroupMenu implements Serializable {

    private static final long serialVersionUID = 1L;
}
