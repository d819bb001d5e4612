/*
 * Response with a public url field that callers read and write directly.
 */
package com.dw.btime.dto.qrcode;

import com.bravero.webser.commons.api.CommonRes;

public class QRCodeRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    public String url;
}
