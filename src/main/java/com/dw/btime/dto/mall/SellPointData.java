/*
 * Getter-only selling-point entry: an img string and two description strings, desc1 and desc2,
 * each null until populated.
 */
package com.dw.btime.dto.mall;

import java.io.Serializable;

public class SellPointData implements Serializable {

    private static final long serialVersionUID = 1L;

    private String img;

    public String getImg() {
        return img;
    }

    private String desc1;

    public String getDesc1() {
        return desc1;
    }

    private String desc2;

    public String getDesc2() {
        return desc2;
    }
}
