/*
 * Response type that adds one FileData, returned as is by its getter, to what CommonRes already
 * carries.
 */
package com.dw.btime.dto.file;

import com.bravero.webser.commons.api.CommonRes;

public class FileDataRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private FileData fileData;

    public FileData getFileData() {
        return fileData;
    }
}
