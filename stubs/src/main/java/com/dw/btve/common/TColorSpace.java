// Stand-in for a class of the maker's video engine library (com.dw.btve), which is not in this repository: pixel format ids.
package com.dw.btve.common;

public final class TColorSpace {
    public static final int TPAF_RGB32_B8G8R8A8 = 0x37000777;

    private TColorSpace() {}
}
