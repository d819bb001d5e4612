package com.bravero.webser.association.api;

import java.io.Serializable;

public class Association implements Serializable {

    private static final long serialVersionUID = 1L;
}
