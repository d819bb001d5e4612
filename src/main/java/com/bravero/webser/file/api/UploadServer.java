package com.bravero.webser.file.api;

import java.io.Serializable;

public class UploadServer implements Serializable {

    private static final long serialVersionUID = 1L;
}
