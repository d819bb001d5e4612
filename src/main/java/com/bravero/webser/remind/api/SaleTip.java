package com.bravero.webser.remind.api;

import java.io.Serializable;

public class SaleTip implements Serializable {

    private static final long serialVersionUID = 1L;
}
