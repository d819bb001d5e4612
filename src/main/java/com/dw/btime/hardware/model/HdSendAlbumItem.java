/*
 * Pairs an int album id with a secret string; unlike most items in this package, it does not
 * extend BaseItem.
 */
package com.dw.btime.hardware.model;

public class HdSendAlbumItem {
    private int albumId;
    private String secret;

    public HdSendAlbumItem(int albumId, String secret) {
        this.albumId = albumId;
        this.secret = secret;
    }

    /**
     * Reads and writes the albumId field.
     */
    public int getAId() {
        return albumId;
    }

    public void setAId(int albumId) {
        this.albumId = albumId;
    }

    public String getSecret() {
        return secret;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }
}
