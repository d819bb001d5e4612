// Stand-in for a class of the maker's video engine library (com.dw.btve), which is not in this repository: a width and height.
package com.dw.btve.common;

public class TSize {
    public int width;
    public int height;

    public TSize() {}

    public TSize(int width, int height) {
        this.width = width;
        this.height = height;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
