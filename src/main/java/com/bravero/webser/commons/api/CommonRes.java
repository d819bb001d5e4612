package com.bravero.webser.commons.api;

import java.io.Serializable;

public class CommonRes implements Serializable {

    private static final long serialVersionUID = 1L;
}
