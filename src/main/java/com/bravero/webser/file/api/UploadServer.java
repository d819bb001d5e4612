/*
 * Serializable pair of server and area strings with getters only, so this class itself never
 * assigns either field.
 */
package com.bravero.webser.file.api;

import java.io.Serializable;

public class UploadServer implements Serializable {

    private static final long serialVersionUID = 1L;

    private String server;

    public String getServer() {
        return server;
    }

    private String area;

    public String getArea() {
        return area;
    }
}
