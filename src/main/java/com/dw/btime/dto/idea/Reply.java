package com.dw.btime.dto.idea;

import java.io.Serializable;

public class Reply implements Serializable {

    private static final long serialVersionUID = 1L;
}
