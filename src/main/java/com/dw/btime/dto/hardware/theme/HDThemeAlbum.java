package com.dw.btime.dto.hardware.theme;

import java.io.Serializable;

public class HDThemeAlbum implements Serializable {

    private static final long serialVersionUID = 1L;
}
