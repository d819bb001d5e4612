package com.bravero.webser.commons.api.cell;

import java.io.Serializable;

public class MCellItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
