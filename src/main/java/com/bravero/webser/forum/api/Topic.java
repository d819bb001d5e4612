package com.bravero.webser.forum.api;

import java.io.Serializable;

public class Topic implements Serializable {

    private static final long serialVersionUID = 1L;
}
