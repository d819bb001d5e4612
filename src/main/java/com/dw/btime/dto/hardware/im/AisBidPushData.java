/*
 * Serializable carrier for a single boxed bid value, which callers assign through setBid.
 */
package com.dw.btime.dto.hardware.im;

import java.io.Serializable;

public class AisBidPushData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long bid;

    public void setBid(Long bid) {
        this.bid = bid;
    }
}
