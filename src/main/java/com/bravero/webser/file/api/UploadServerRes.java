/*
 * Response type extending CommonRes that returns one UploadServer in its server field.
 */
package com.bravero.webser.file.api;

import com.bravero.webser.commons.api.CommonRes;

public class UploadServerRes extends CommonRes {
    private UploadServer server;

    public UploadServer getServer() {
        return server;
    }

    public void setServer(UploadServer server) {
        this.server = server;
    }
}
