package com.dw.btime.dto.parentassist;

import java.io.Serializable;

public class AssistantTimeline implements Serializable {

    private static final long serialVersionUID = 1L;
}
