package com.bravero.components.excel.annotation;

import java.io.Serializable;

public class ExcelEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
