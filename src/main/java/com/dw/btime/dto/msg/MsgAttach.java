package com.dw.btime.dto.msg;

import java.io.Serializable;

public class MsgAttach implements Serializable {

    private static final long serialVersionUID = 1L;
}
