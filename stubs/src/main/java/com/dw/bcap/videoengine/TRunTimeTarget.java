// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: a bitmap that a runtime stream renders into.
package com.dw.bcap.videoengine;

import com.dw.bcap.base.TBitmap;
import com.dw.btve.common.TException;

public class TRunTimeTarget {
    private TBitmap bitmap;

    public void initBitmapTarget(TBitmap bitmap) throws TException {
        if (bitmap == null || !bitmap.isValid()) {
            throw TException.invalidParamException();
        }
        this.bitmap = bitmap;
    }

    public TBitmap getBitmap() {
        return bitmap;
    }

    public void unInit() {
        bitmap = null;
    }
}
