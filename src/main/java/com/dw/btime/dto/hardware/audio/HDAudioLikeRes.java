/*
 * Response that adds a nullable Boolean liked to CommonRes, readable through its getter only.
 */
package com.dw.btime.dto.hardware.audio;

import com.bravero.webser.commons.api.CommonRes;

public class HDAudioLikeRes extends CommonRes {

    private static final long serialVersionUID = 1L;

    private Boolean liked;

    public Boolean getLiked() {
        return liked;
    }
}
