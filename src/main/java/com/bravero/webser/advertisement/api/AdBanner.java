package com.bravero.webser.advertisement.api;

import java.io.Serializable;

public class AdBanner implements Serializable {

    private static final long serialVersionUID = 1L;
}
