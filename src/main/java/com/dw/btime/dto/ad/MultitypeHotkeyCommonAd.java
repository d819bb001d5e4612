package com.dw.btime.dto.ad;

import java.io.Serializable;

public class MultitypeHotkeyCommonAd implements Serializable {

    private static final long serialVersionUID = 1L;
}
