/*
 * CommonRes response whose only added content is one HDThemeAlbumListData. getData returns it as
 * stored, possibly null.
 */
package com.dw.btime.dto.hardware.theme;

import com.bravero.webser.commons.api.CommonRes;

public class HDThemeAlbumListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private HDThemeAlbumListData data;

    public HDThemeAlbumListData getData() {
        return data;
    }
}
