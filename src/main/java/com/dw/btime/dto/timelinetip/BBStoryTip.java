package com.dw.btime.dto.timelinetip;

import java.io.Serializable;

public class BBStoryTip implements Serializable {

    private static final long serialVersionUID = 1L;
}
