package com.bravero.webser.ad.api;

import java.io.Serializable;

public class AdTip implements Serializable {

    private static final long serialVersionUID = 1L;
}
