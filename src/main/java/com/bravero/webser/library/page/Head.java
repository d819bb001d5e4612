package com.bravero.webser.library.page;

import java.io.Serializable;

public class Head implements Serializable {

    private static final long serialVersionUID = 1L;
}
