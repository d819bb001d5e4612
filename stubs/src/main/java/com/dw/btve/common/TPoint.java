// Stand-in for a class of the maker's video engine library (com.dw.btve), which is not in this repository: an integer point.
package com.dw.btve.common;

public class TPoint {
    public int x;
    public int y;

    public TPoint() {}

    public TPoint(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
