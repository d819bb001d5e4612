package com.dw.btime.dto.news;

import java.io.Serializable;

public class NewsAttach implements Serializable {

    private static final long serialVersionUID = 1L;
}
