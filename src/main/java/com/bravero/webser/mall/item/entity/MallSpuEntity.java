package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

public class MallSpuEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
