/*
 * CommonRes response adding a single HDThemeDetail. getThemeDetail returns it unchanged, and it
 * may be null.
 */
package com.dw.btime.dto.hardware.theme;

import com.bravero.webser.commons.api.CommonRes;

public class HDThemeDetailRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private HDThemeDetail themeDetail;

    public HDThemeDetail getThemeDetail() {
        return themeDetail;
    }
}
