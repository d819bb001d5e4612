package com.dw.btime.dto.im;

import java.io.Serializable;

public class IMMessageCollection implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long updateTime;

    public Long getUpdateTime() {
        return updateTime;
    }

    private Long mid;

    public Long getMid() {
        return mid;
    }
}
