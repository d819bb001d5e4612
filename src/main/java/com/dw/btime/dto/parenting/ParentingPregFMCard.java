/*
 * Card that wraps a single LibFM object on top of the shared ParentingBaseCard fields.
 */
package com.dw.btime.dto.parenting;

import com.dw.btime.dto.library.LibFM;

public class ParentingPregFMCard extends ParentingBaseCard{

    private LibFM fm;

    public LibFM getFm() {
        return fm;
    }

    public void setFm(LibFM fm) {
        this.fm = fm;
    }
}
