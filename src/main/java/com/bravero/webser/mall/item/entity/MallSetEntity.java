package com.bravero.webser.mall.item.entity;

import java.io.Serializable;

public class MallSetEntity implements Serializable {

    private static final long serialVersionUID = 1L;
}
