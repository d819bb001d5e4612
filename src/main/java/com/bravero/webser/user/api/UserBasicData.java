package com.bravero.webser.user.api;

import java.io.Serializable;

public class UserBasicData implements Serializable {

    private static final long serialVersionUID = 1L;
}
