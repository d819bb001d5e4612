package com.dw.btime.dto.file;

import java.io.Serializable;

public class FaceInfo implements Serializable {

    private static final long serialVersionUID = 1L;
}
