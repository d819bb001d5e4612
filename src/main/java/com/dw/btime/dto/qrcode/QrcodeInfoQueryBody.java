/*
 * Request body holding a scanned string; it can be set but has no getter.
 */
package com.dw.btime.dto.qrcode;

import java.io.Serializable;

public class QrcodeInfoQueryBody implements Serializable {

    private static final long serialVersionUID = 1L;

    private String scanStr;

    public void setScanStr(String scanStr) {
        this.scanStr = scanStr;
    }
}
