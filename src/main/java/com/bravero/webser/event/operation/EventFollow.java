package com.bravero.webser.event.operation;

import java.io.Serializable;

public class EventFollow implements Serializable {

    private static final long serialVersionUID = 1L;
}
