package com.bravero.webser.commons.api;

import java.io.Serializable;

public class SearchItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
