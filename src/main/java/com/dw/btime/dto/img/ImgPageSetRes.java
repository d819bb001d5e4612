/*
 * Response object that adds one image page set to the fields inherited from CommonRes; it is null
 * until set.
 */
package com.dw.btime.dto.img;

import com.bravero.img.ImgPageSet;
import com.bravero.webser.commons.api.CommonRes;

public class ImgPageSetRes extends CommonRes {

    private ImgPageSet imgPageSet;

    public ImgPageSet getImgPageSet() {
        return imgPageSet;
    }

    public void setImgPageSet(ImgPageSet imgPageSet) {
        this.imgPageSet = imgPageSet;
    }
}
