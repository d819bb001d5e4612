package com.bravero.webser.pregnant.api;

import java.io.Serializable;

public class PregnantRemindItem implements Serializable {

    private static final long serialVersionUID = 1L;
}
