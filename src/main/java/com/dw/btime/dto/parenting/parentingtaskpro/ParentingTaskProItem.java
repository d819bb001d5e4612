package com.dw.btime.dto.parenting.parentingtaskpro;

import java.io.Serializable;

public class ParentingTaskProItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
