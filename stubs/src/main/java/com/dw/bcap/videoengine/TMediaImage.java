// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: an image in a media window.
package com.dw.bcap.videoengine;

import com.dw.btve.common.TRectF;

public class TMediaImage {
    public String filePath;
    public TRectF rtLocation;
}
