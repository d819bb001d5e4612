package com.dw.btime.dto.commons.cell;

import java.io.Serializable;

public class MItemData implements Serializable {

    private static final long serialVersionUID = 1L;
}
