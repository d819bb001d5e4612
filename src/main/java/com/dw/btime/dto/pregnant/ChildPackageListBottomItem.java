package com.dw.btime.dto.pregnant;

import java.io.Serializable;

public class ChildPackageListBottomItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
