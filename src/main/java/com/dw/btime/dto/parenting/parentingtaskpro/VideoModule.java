package com.dw.btime.dto.parenting.parentingtaskpro;

import java.io.Serializable;

public class VideoModule implements Serializable {

    private static final long serialVersionUID = 1L;
}
