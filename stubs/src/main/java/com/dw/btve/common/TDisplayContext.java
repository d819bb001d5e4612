// Stand-in for a class of the maker's video engine library (com.dw.btve), which is not in this repository: where the engine draws: a display rectangle and a surface (Surface, SurfaceHolder or SurfaceTexture).
package com.dw.btve.common;

public class TDisplayContext {
    private final TRect displayRect;
    private final Object surface;

    private TDisplayContext(TRect displayRect, Object surface) {
        this.displayRect = displayRect;
        this.surface = surface;
    }

    public static TDisplayContext newInstance(TRect displayRect, Object surface) throws TException {
        if (displayRect == null || displayRect.getWidth() <= 0 || displayRect.getHeight() <= 0) {
            throw TException.invalidParamException();
        }
        return new TDisplayContext(displayRect, surface);
    }

    public int getWidth() {
        return displayRect.getWidth();
    }

    public int getHeight() {
        return displayRect.getHeight();
    }

    /** The surface, surface holder or surface texture drawn on. */
    public Object getHolder() {
        return surface;
    }

    public TRect getDisplayRect() {
        return displayRect;
    }
}
