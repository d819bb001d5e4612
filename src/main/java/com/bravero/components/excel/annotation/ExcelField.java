package com.bravero.components.excel.annotation;

import java.io.Serializable;

public class ExcelField implements Serializable {

    private static final long serialVersionUID = 1L;
}
