/*
 * Serializable holder for one mask layer: a mask image source string and a type code. Both stay
 * null until their setters run.
 */
package com.dw.btime.dto.img;

import java.io.Serializable;

/**
 * 蒙版图层
 */
public class MaskLayerData implements Serializable {
    private static final long serialVersionUID = 180018478259000764L;

    private String maskSrc; //蒙板图

    /**
     * Boxed Integer, so null can mean no type was given.
     */
    private Integer srcType; //蒙板类型

    public MaskLayerData() {
    }


    public void setMaskSrc(String maskSrc) {
        this.maskSrc = maskSrc;
    }

    public String getMaskSrc() {
        return maskSrc;
    }

    public void setSrcType(Integer srcType) {
        this.srcType = srcType;
    }

    public Integer getSrcType() {
        return srcType;
    }
}
