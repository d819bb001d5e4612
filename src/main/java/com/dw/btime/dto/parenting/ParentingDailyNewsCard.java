package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingDailyNewsCard implements Serializable {

    private static final long serialVersionUID = 1L;
}
