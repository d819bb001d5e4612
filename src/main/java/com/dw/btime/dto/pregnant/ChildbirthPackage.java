package com.dw.btime.dto.pregnant;

import java.io.Serializable;

public class ChildbirthPackage implements Serializable {

    private static final long serialVersionUID = 1L;
}
