package com.dw.btime.dto.push;

import java.io.Serializable;

public class HWHMSPushMessageBody implements Serializable {

    private static final long serialVersionUID = 1L;
}
