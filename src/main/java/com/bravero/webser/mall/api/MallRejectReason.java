package com.bravero.webser.mall.api;

import java.io.Serializable;

public class MallRejectReason implements Serializable {

    private static final long serialVersionUID = 1L;
}
