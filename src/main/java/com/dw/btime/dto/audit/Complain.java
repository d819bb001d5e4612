package com.dw.btime.dto.audit;

import java.io.Serializable;

public class Complain implements Serializable {

    private static final long serialVersionUID = 1L;
}
