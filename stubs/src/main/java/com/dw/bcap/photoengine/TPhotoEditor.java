// Stand-in for a class of the maker's photo/video engine library (com.dw.bcap), which is not in this repository: the photo editor (beauty, enhance, paint, mosaic and focus tools). Without the native engine it keeps the settings and leaves the pixels as they are; drawing answers the rectangle a stroke touches.
package com.dw.bcap.photoengine;

import com.dw.bcap.base.TBitmap;
import com.dw.btve.common.TException;
import com.dw.btve.common.TPoint;
import com.dw.btve.common.TRect;

public class TPhotoEditor {
    public static class TSkinBrightParam {
        public int mRad;
        public int mAlp;
        public int mSigmaSR;

        public TSkinBrightParam() {}

        public TSkinBrightParam(TSkinBrightParam other) {
            mRad = other.mRad;
            mAlp = other.mAlp;
            mSigmaSR = other.mSigmaSR;
        }
    }

    /** Brightness, saturation and blue balance are offsets (0 = unchanged); contrast maps mContrastMin..mContrastMax to 0..255. */
    public static class TPhotoFixParam {
        public int mBrightness;
        public int mSaturation;
        public int mColorBalanceBlue;
        public int mContrastMin = 0;
        public int mContrastMax = 255;

        public TPhotoFixParam() {}

        public TPhotoFixParam(TPhotoFixParam other) {
            mBrightness = other.mBrightness;
            mSaturation = other.mSaturation;
            mColorBalanceBlue = other.mColorBalanceBlue;
            mContrastMin = other.mContrastMin;
            mContrastMax = other.mContrastMax;
        }
    }

    /** Maps a point on the rotated and flipped view of a region back to the bitmap. */
    public static class TPointMapping {
        private int rotation;
        private int flip;
        private TRect rect;
        private int width;
        private int height;

        public void init(int rotation, int flip, TRect rect, int width, int height) {
            this.rotation = ((rotation % 360) + 360) % 360;
            this.flip = flip;
            this.rect = rect;
            this.width = width;
            this.height = height;
        }

        public TPoint mappping(TPoint p) {
            int rw = rect != null ? rect.getWidth() : width;
            int rh = rect != null ? rect.getHeight() : height;
            boolean swapped = rotation == 90 || rotation == 270;
            int vw = swapped ? rh : rw;
            int vh = swapped ? rw : rh;
            int x = p.x;
            int y = p.y;
            if ((flip & TBitmap.BMP_FLIP_HORI) != 0) {
                x = vw - 1 - x;
            }
            if ((flip & TBitmap.BMP_FLIP_VERT) != 0) {
                y = vh - 1 - y;
            }
            int bx;
            int by;
            switch (rotation) {
                case 90:
                    bx = y;
                    by = rh - 1 - x;
                    break;
                case 180:
                    bx = rw - 1 - x;
                    by = rh - 1 - y;
                    break;
                case 270:
                    bx = rw - 1 - y;
                    by = x;
                    break;
                default:
                    bx = x;
                    by = y;
            }
            if (rect != null) {
                bx += rect.getLeft();
                by += rect.getTop();
            }
            return new TPoint(bx, by);
        }

        public void unInit() {
            rect = null;
        }
    }

    private TBitmap source;
    private TSkinBrightParam skinBrightParam = new TSkinBrightParam();
    private TPhotoFixParam photoFixParam = new TPhotoFixParam();
    private int tool;
    private int paintColor;
    private int paintThickness = 1;
    private int mosaicSize = 1;
    private int focusAlpha;
    private int focusBlurSize;
    private TPoint lastPoint;

    public void init(TBitmap source, Object arg) throws TException {
        if (source == null || !source.isValid()) {
            throw TException.invalidParamException();
        }
        this.source = source;
    }

    public void unInit() {
        source = null;
    }

    private void checkInit() throws TException {
        if (source == null) {
            throw TException.notInitException();
        }
    }

    public void initParam() throws TException {
        checkInit();
        skinBrightParam = new TSkinBrightParam();
        photoFixParam = new TPhotoFixParam();
    }

    public TSkinBrightParam getSkinBrightParam() throws TException {
        checkInit();
        return new TSkinBrightParam(skinBrightParam);
    }

    public void setSkinBrightParam(TSkinBrightParam param) throws TException {
        checkInit();
        skinBrightParam = new TSkinBrightParam(param);
    }

    public TPhotoFixParam getPhotoEnhanceParam() throws TException {
        checkInit();
        return new TPhotoFixParam(photoFixParam);
    }

    public void setPhotoEnhanceParam(TPhotoFixParam param) throws TException {
        checkInit();
        photoFixParam = new TPhotoFixParam(param);
    }

    public void process2Bitmap(TBitmap target) throws TException {
        checkInit();
        if (target == null || !target.isValid()) {
            throw TException.invalidParamException();
        }
    }

    public void process2Bitmpa4Save(TBitmap source, TBitmap target) throws TException {
        checkInit();
        if (source == null || target == null || !target.isValid()) {
            throw TException.invalidParamException();
        }
    }

    public void apply() throws TException {
        checkInit();
    }

    public void selectTools(int tool) throws TException {
        checkInit();
        this.tool = tool;
    }

    public void setPaintColorAndThickness(int color, int thickness) throws TException {
        checkInit();
        paintColor = color;
        paintThickness = Math.max(1, thickness);
    }

    public void setPaintMosaicSize(int size) throws TException {
        checkInit();
        mosaicSize = Math.max(1, size);
    }

    public void setFocusAlpha(int alpha) throws TException {
        checkInit();
        focusAlpha = alpha;
    }

    public void setFocusBlurSize(int size) throws TException {
        checkInit();
        focusBlurSize = size;
    }

    public void setFocusParam(int minDistance, int maxDistance, TPoint center) throws TException {
        checkInit();
    }

    public TRect startDraw(TPoint p) throws TException {
        checkInit();
        lastPoint = p;
        return strokeRect(p, p);
    }

    public TRect drawTo(TPoint p) throws TException {
        checkInit();
        TRect r = strokeRect(lastPoint != null ? lastPoint : p, p);
        lastPoint = p;
        return r;
    }

    public TRect endDraw(TPoint p) throws TException {
        TRect r = drawTo(p);
        lastPoint = null;
        return r;
    }

    private TRect strokeRect(TPoint a, TPoint b) {
        int half = Math.max(paintThickness, mosaicSize) / 2 + 1;
        return new TRect(Math.min(a.x, b.x) - half, Math.min(a.y, b.y) - half,
                Math.max(a.x, b.x) + half, Math.max(a.y, b.y) + half);
    }
}
