package com.dw.btime.dto.idea;

import java.io.Serializable;

public class ContentData implements Serializable {

    private static final long serialVersionUID = 1L;
}
