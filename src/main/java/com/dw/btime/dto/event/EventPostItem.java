package com.dw.btime.dto.event;

import java.io.Serializable;

public class EventPostItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
