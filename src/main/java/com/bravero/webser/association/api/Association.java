/*
 * Serializable record of three strings, title, des and avatar. Each is exposed through a getter
 * only.
 */
package com.bravero.webser.association.api;

import java.io.Serializable;

public class Association implements Serializable {

    private static final long serialVersionUID = 1L;

    private String title;

    public String getTitle() {
        return title;
    }

    private String des;

    public String getDes() {
        return des;
    }

    private String avatar;

    public String getAvatar() {
        return avatar;
    }
}
