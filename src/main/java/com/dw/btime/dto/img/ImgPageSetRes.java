package com.dw.btime.dto.img;

import com.dw.btime.dto.commons.CommonRes;

/**
 * Response carrying one ImgPageSet, which stays null until set.
 */
public class ImgPageSetRes extends CommonRes {

    private ImgPageSet imgPageSet;

    public ImgPageSet getImgPageSet() {
        return imgPageSet;
    }

    public void setImgPageSet(ImgPageSet imgPageSet) {
        this.imgPageSet = imgPageSet;
    }
}
