/*
 * Carries a Long aid and an Integer ctrl, set by the two-argument constructor or by setters; the
 * class has no getters.
 */
package com.dw.btime.dto.hardware.im;

import java.io.Serializable;

public class AISPlayActionPushData implements Serializable {

    private static final long serialVersionUID = 1L;

    private Long aid;

    public AISPlayActionPushData() {
    }

    /**
     * The int argument is autoboxed into the Integer field, so this constructor never stores a
     * null ctrl.
     */
    public AISPlayActionPushData(int ctrl, Long aid) {
        this.ctrl = ctrl;
        this.aid = aid;
    }

    public void setAid(Long aid) {
        this.aid = aid;
    }

    private Integer ctrl;

    public void setCtrl(Integer ctrl) {
        this.ctrl = ctrl;
    }
}
