/*
 * Response type extending CommonRes that adds a list of HDSleepAlbum. getList hands back the
 * stored list reference.
 */
package com.dw.btime.dto.hardware.sleep;

import java.util.List;
import com.bravero.webser.commons.api.CommonRes;

public class HDSleepAlbumListRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private List<HDSleepAlbum> list;

    public List<HDSleepAlbum> getList() {
        return list;
    }
}
