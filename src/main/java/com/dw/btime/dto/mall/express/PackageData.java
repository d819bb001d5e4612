package com.dw.btime.dto.mall.express;

import java.io.Serializable;

public class PackageData implements Serializable {

    private static final long serialVersionUID = 1L;
}
