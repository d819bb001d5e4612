// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: how a frame is laid out (read by the native frame).
package com.dw.bcap.videoengine;

import com.dw.btve.common.TPoint;
import com.dw.btve.common.TRectF;

public class TFrameData {
    public int tietuCount;
    public int alignment;
    public int zoomMode;
    public TPoint margin;
    public TRectF window;
    public TAnimatedImage paryImages;

    public TFrameData setTietuCount(int tietuCount) {
        this.tietuCount = tietuCount;
        return this;
    }

    public TFrameData setAlignment(int alignment) {
        this.alignment = alignment;
        return this;
    }

    public TFrameData setZoomMode(int zoomMode) {
        this.zoomMode = zoomMode;
        return this;
    }

    public TFrameData setMargin(TPoint margin) {
        this.margin = margin;
        return this;
    }

    public TFrameData setWindow(TRectF window) {
        this.window = window;
        return this;
    }

    public TFrameData setParyImages(TAnimatedImage paryImages) {
        this.paryImages = paryImages;
        return this;
    }
}
