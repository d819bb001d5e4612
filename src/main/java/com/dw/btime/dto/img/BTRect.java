package com.dw.btime.dto.img;

import java.io.Serializable;

public class BTRect implements Serializable {

    private static final long serialVersionUID = 1L;
}
