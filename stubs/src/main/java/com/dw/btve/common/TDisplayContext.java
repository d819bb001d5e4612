// Stand-in for a class of the maker's video engine library (com.dw.btve), which is not in this repository: where the engine draws: a display rectangle and a surface (Surface, SurfaceHolder or SurfaceTexture).
package com.dw.btve.common;

public class TDisplayContext {
    private final TRect displayRect;
    private final Object surface;

    private TDisplayContext(TRect displayRect, Object surface) {
        this.displayRect = displayRect;
        this.surface = surface;
    }

    public static TDisplayContext newInstance(TRect displayRect, Object surface) {
        return new TDisplayContext(displayRect, surface);
    }

    public TRect getDisplayRect() {
        return displayRect;
    }

    public Object getSurface() {
        return surface;
    }
}
