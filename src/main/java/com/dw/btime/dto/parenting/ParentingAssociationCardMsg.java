package com.dw.btime.dto.parenting;

import java.io.Serializable;

public class ParentingAssociationCardMsg implements Serializable {

    private static final long serialVersionUID = 1L;
}
