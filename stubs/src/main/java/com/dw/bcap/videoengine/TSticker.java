// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: a sticker template, and placing a sticker on a canvas.
package com.dw.bcap.videoengine;

import com.dw.btve.common.TRect;
import com.dw.btve.common.TRectF;
import com.dw.btve.common.TSize;

public class TSticker {
    /** The rectangle in canvas pixels of a location given in 0..1 units of the canvas. */
    public static TRect calcRealRect(TRectF location, TSize canvas, int rotation, int alignment) {
        return new TRect(Math.round(location.left * canvas.width), Math.round(location.top * canvas.height),
                Math.round(location.right * canvas.width), Math.round(location.bottom * canvas.height));
    }
}
